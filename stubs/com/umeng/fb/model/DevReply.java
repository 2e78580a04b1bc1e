package com.umeng.fb.model;

/**
 * Stand-in for Umeng's feedback SDK: a developer's answer. None arrive here.
 */
public class DevReply extends Reply {

    public DevReply(String content) {
        super(content);
    }
}
