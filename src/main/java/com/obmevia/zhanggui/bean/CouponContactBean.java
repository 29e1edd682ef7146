/*
 * Serializable holder for a coupon's contact details as four strings: short name, full name,
 * address and telephone. All are null until set. CouponBean creates one of these at construction.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

/**
 * 优惠券联系人
 */

public class CouponContactBean implements Serializable {
	private static final long serialVersionUID = 1L;
			private String shortName;
			private String fullName;
			private String address;
			private String tel;
			public String getShortName() {
				return shortName;
			}
			/**
			 * Setter for shortName; it is named setShortNameL, so code looking for setShortName
			 * will not find it.
			 */
			public void setShortNameL(String shortName) {
				this.shortName = shortName;
			}
			public String getFullName() {
				return fullName;
			}
			public void setFullName(String fullName) {
				this.fullName = fullName;
			}
			public String getAddress() {
				return address;
			}
			public void setAddress(String address) {
				this.address = address;
			}
			public String getTel() {
				return tel;
			}
			public void setTel(String tel) {
				this.tel = tel;
			}
}
