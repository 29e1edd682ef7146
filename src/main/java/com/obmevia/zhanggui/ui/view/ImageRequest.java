/*
 * Holds one image address set at construction; executeToREST returns it unchanged, without making
 * any request.
 */
package com.obmevia.zhanggui.ui.view;

/**
 * 图片请求，保存图片地址
 * 
 */

public class ImageRequest {
    /** 请求地址 **/
    private String imageUrl;

    private ImageRequest() {

    }

    /** 有参构造 **/
    public ImageRequest(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String executeToREST() {
        return this.imageUrl;
    }
}
