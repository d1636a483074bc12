// Stand-in for the passport web sign-in SDK (com.baidu.sapi2): only the members the passport
// screens call. The web sign-in pages are not rebuilt: every web login or register here ends in
// onFailure, and no session is ever held.
package com.baidu.sapi2;

public class SapiAccount {
    public String bduss;
    public String username;
}
