// Stand-in for the dictionary SDK's WordSearchCallback (a third-party dictionary SDK, not served).
package com.cihai.wordsearchlib.search;

public interface WordSearchCallback {
    void onSuccess(WordSearchContentBean contentBean);

    void onFailed(int errorCode, String message);
}
