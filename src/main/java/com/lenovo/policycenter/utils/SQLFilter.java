package com.lenovo.policycenter.utils;

/**
 * SQLFilter SQL filter to avoid SQL inject
 */
public class SQLFilter {
    /**
     * sql must not be null.
     */
    public static String doSQLFilter(String sql) {

        //The filter list:
        String[] symbolFilter = new String[] { "insert", "delete",
                "count\\(", "drop table", "update", "truncate", "asc\\(",
                "mid\\(", "char\\(", "xp_cmdshell", "exec   master",
                "netlocalgroup administrators", "net user", "or", "and" };

        //The full-width and half-width symbol filter:
        sql = sql.replace("'", "\\'");
        sql = sql.replaceAll(":", "：");
        sql = sql.replaceAll(";", "；");
        sql = sql.replaceAll("&", "＆");
        sql = sql.replaceAll("<", "＜");
        sql = sql.replaceAll(">", "＞");
        sql = sql.replaceAll("\"", "“");
        sql = sql.replaceAll("--", "－－");
        sql = sql.replaceAll("/", "／");
        sql = sql.replaceAll("%", "％");
        sql = sql.replaceAll("\\+", "＋");
        sql = sql.replaceAll("\\(", "（");
        sql = sql.replaceAll("\\)", "）");

        //The general keywords will be filtered in this for circulation:
        for (int i = 0; i < symbolFilter.length; ++i) {
            // Keywords are removed as plain, case-sensitive substrings, so "or" and "and" also
            // vanish inside words: "order" becomes "der".
            sql = sql.replace(symbolFilter[i].toString(), "");
        }

        return sql;

    }
}
