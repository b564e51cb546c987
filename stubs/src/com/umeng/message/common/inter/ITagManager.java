// Stand-in for Umeng push's tag-manager types (the result of a tag call).
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
        public String status = "ok";
    }
}
