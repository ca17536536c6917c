// Stand-in for the dictionary SDK's WordSearchContentBean (a third-party dictionary SDK, not served):
// the content of one look-up.
package com.cihai.wordsearchlib.search;

public class WordSearchContentBean {
    private String content;

    public WordSearchContentBean(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
