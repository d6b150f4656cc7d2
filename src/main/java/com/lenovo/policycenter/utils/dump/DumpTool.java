package com.lenovo.policycenter.utils.dump;

import com.lenovo.policycenter.utils.StringUtils;

public class DumpTool {
    // Returns the text between the first '/' and the following '}'
    public static String getProcessRecordUid(String line) {
        // A line ending "pkg/u0a45}" yields the string "u0a45".
        return StringUtils.substringBetween(line, "/", "}");
    }
}
