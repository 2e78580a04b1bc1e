package com.umeng.fb.model;

/**
 * Stand-in for Umeng's feedback SDK: one message of a conversation.
 */
public class Reply {
    protected String content;

    public Reply(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
