// Stand-in for Room's RoomSQLiteQuery: a SQL text with its bound arguments.
package d.r;

public final class i_2 {
    public final String sql;
    public final Object[] args;

    private i_2(String sql, int argCount) {
        this.sql = sql;
        this.args = new Object[argCount];
    }

    /** Acquires a query with argCount arguments. */
    public static i_2 a(String sql, int argCount) {
        return new i_2(sql, argCount);
    }

    public void bindNull(int index) {
        args[index - 1] = null;
    }

    public void bindString(int index, String value) {
        args[index - 1] = value;
    }

    /** Releases the query. */
    public void h() {
    }
}
