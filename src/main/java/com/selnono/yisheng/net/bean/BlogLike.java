/*
 * Request bean that adds a blog id and a like value to the fields of BasePostBean; both ints stay
 * 0 until set.
 */
package com.selnono.yisheng.net.bean;

public class BlogLike extends BasePostBean {


    private int blog_like;
    private int blog_id;

    public int getBlog_like() {
        return blog_like;
    }

    public void setBlog_like(int blog_like) {
        this.blog_like = blog_like;
    }

    public int getBlog_id() {
        return blog_id;
    }

    public void setBlog_id(int blog_id) {
        this.blog_id = blog_id;
    }
}
