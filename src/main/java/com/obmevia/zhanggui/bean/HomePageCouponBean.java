/*
 * Serializable holder for three strings of the home page coupon section: intro_uri, making_uri and
 * ui. All start as null and are set and read directly.
 */
package com.obmevia.zhanggui.bean;

import java.io.Serializable;

public class HomePageCouponBean implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private String intro_uri;
    private String making_uri;
    /**
     * Plain string, null until setUi is called.
     */
    private String ui;
    
    public void setIntro_uri(String uri){
        intro_uri = uri;
    }
    public String getIntro_uri(){
        return intro_uri;
    }
    
    public void setMaking_uri(String uri){
        making_uri = uri;
    }
    public String getMaking_uri(){
        return making_uri;
    }
    
    public void setUi(String ui){
        this.ui = ui;
    }
    public String getUi(){
        return ui;
    }

}
