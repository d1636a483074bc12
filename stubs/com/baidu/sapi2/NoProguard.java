// Stand-in for the passport web SDK's marker interface (com.baidu.sapi2.NoProguard): classes that
// implement it keep their names when the app is shrunk.
package com.baidu.sapi2;

public interface NoProguard {
}
