// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback: the answer to setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名与标签的结果，code 0 为成功
 */
public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}
