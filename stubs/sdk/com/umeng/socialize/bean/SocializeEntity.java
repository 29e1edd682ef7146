// Stand-in for the Umeng share SDK's share record: carries nothing.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
