// Stand-in for the app's SOAP web service: the web methods, run against an in-memory H2 database in MSSQLServer mode.
package stub;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SoapMethods {
    /**
     * The database lives only in this process's memory, so every start reloads schema.sql and
     * data.sql and earlier writes are lost, unlike a SQL Server database, which keeps them across
     * restarts.
     */
    static final String DB_URL = "jdbc:h2:mem:webservice;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;IGNORECASE=TRUE;DB_CLOSE_DELAY=-1";

    /** Thrown for a failure the caller reports as a soap:Fault. */
    static final class Fault extends Exception {
        final String code;

        Fault(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private SoapMethods() {
    }

    static void loadDatabase(Path dir) throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            for (String file : new String[] {"schema.sql", "data.sql"}) {
                String path = dir.resolve(file).toAbsolutePath().toString().replace("'", "''");
                s.execute("RUNSCRIPT FROM '" + path + "' CHARSET 'UTF-8'");
            }
        }
    }

    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(DB_URL);
    }

    /** Runs one web method; params are the method element's children in order (null for nil). */
    static String call(String method, String[] names, String[] values) throws Fault {
        try {
            switch (method) {
                case "GetDataTable":
                    return getDataTable(param(names, values, 0, "sSQL"));
                case "ExecuteSQL":
                    return executeSql(param(names, values, 0, "sSQL"));
                case "ForgotPWD":
                    return forgotPwd(param(names, values, 0, "sRegID"));
                case "UpdateScore":
                    return updateScore(param(names, values, 0, "sUserID"), param(names, values, 1, "sContentID"),
                            param(names, values, 2, "sScore"), param(names, values, 3, "sViewedOn"));
                case "GetEarnedScore":
                    return getEarnedScore(param(names, values, 0, "sUserID"));
                case "UpdateGCMID":
                    return updateGcmId(param(names, values, 0, "sUserID"), param(names, values, 1, "sGCMID"),
                            param(names, values, 2, "IMEINo"), param(names, values, 3, "GCMONOFF"));
                default:
                    throw new Fault("soap:Client", "Server did not recognize the value of HTTP Header SOAPAction: "
                            + "http://tempuri.org/" + method + ".");
            }
        } catch (SQLException e) {
            throw new Fault("soap:Server", "Server was unable to process request. ---> " + e.getMessage());
        }
    }

    /** The parameter by its name, else by its position. */
    private static String param(String[] names, String[] values, int index, String name) {
        // ASP.NET web methods bind parameters by element name alone and leave an unmatched one
        // null, whereas the fallback to position here also fills a parameter from a misnamed
        // element.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return values[i];
            }
        }
        return index < values.length ? values[index] : null;
    }

    private static String getDataTable(String sql) throws SQLException {
        if (sql == null || sql.isBlank()) {
            throw new SQLException("sSQL is empty");
        }
        try (Connection c = connect(); Statement s = c.createStatement()) {
            boolean hasRows = s.execute(rewrite(sql));
            try (ResultSet rs = hasRows ? s.getResultSet() : null) {
                return DataTableXml.write(rs);
            }
        }
    }

    private static String executeSql(String sql) {
        if (sql == null || sql.isBlank()) {
            System.err.println("ExecuteSQL failed: sSQL is empty");
            return "false";
        }
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.execute(rewrite(sql));
            return "true";
        } catch (SQLException e) {
            System.err.println("ExecuteSQL failed: " + e.getMessage());
            return "false";
        }
    }

    private static String forgotPwd(String regId) throws SQLException {
        try (Connection c = connect();
             PreparedStatement q = c.prepareStatement(
                     "SELECT EmailID, FirstName, UserName, Password FROM RegisteredUser WHERE RegisteredUserID = ?")) {
            q.setString(1, regId);
            try (ResultSet rs = q.executeQuery()) {
                if (!rs.next()) {
                    return "false";
                }
                String body = "Dear " + rs.getString("FirstName") + ",\n\n"
                        + "Your Sewells Play login details are:\n"
                        + "User name: " + rs.getString("UserName") + "\n"
                        + "Password: " + rs.getString("Password") + "\n";
                try (PreparedStatement ins = c.prepareStatement(
                        "INSERT INTO MailOutbox (ToAddress, Subject, Body) VALUES (?, ?, ?)")) {
                    ins.setString(1, rs.getString("EmailID"));
                    ins.setString(2, "Your password");
                    ins.setString(3, body);
                    ins.executeUpdate();
                }
                return "true";
            }
        }
    }

    private static synchronized String updateScore(String userId, String contentId, String score, String viewedOn)
            throws SQLException {
        Integer points = null;
        if (score != null && !score.isBlank()) {
            try {
                points = new BigDecimal(score.trim()).setScale(0, RoundingMode.HALF_UP).intValue();
            } catch (NumberFormatException e) {
                throw new SQLException("sScore is not a number: " + score);
            }
        }
        try (Connection c = connect()) {
            c.setAutoCommit(false);
            try (PreparedStatement del = c.prepareStatement(
                         "DELETE FROM RegisteredUserScore WHERE RegisteredUserID = ? AND ContentID = ?");
                 PreparedStatement ins = c.prepareStatement(
                         "INSERT INTO RegisteredUserScore (RegisteredUserID, ContentID, Score, ViewedOn) VALUES (?, ?, ?, ?)")) {
                del.setString(1, userId);
                del.setString(2, contentId);
                del.executeUpdate();
                ins.setString(1, userId);
                ins.setString(2, contentId);
                ins.setObject(3, points);
                ins.setString(4, viewedOn == null || viewedOn.isBlank() ? null : viewedOn.trim());
                ins.executeUpdate();
                c.commit();
            } catch (SQLException e) {
                c.rollback();
                throw e;
            }
        }
        return "Success";
    }

    private static String getEarnedScore(String userId) throws SQLException {
        try (Connection c = connect();
             PreparedStatement q = c.prepareStatement(
                     "SELECT COALESCE(SUM(Score), 0) FROM RegisteredUserScore WHERE RegisteredUserID = ?")) {
            q.setString(1, userId);
            try (ResultSet rs = q.executeQuery()) {
                rs.next();
                return rs.getString(1);
            }
        }
    }

    private static String updateGcmId(String userId, String gcmId, String imeiNo, String onOff) throws SQLException {
        try (Connection c = connect();
             PreparedStatement u = c.prepareStatement(
                     "UPDATE RegisteredUser SET GCMID = ?, IMEINo = ?, GCMONOFF = ? WHERE RegisteredUserID = ?")) {
            u.setString(1, gcmId == null ? "" : gcmId);
            u.setString(2, imeiNo);
            u.setString(3, onOff);
            u.setString(4, userId);
            u.executeUpdate();
            return "Success";
        }
    }

    // The three T-SQL forms H2 refuses, rewritten to what gives SQL Server's result.
    private static final Pattern DISTINCT_TOP =
            Pattern.compile("(?i)\\bSELECT\\s+DISTINCT\\s+TOP\\s*\\(\\s*(\\d+)\\s*\\)");
    private static final Pattern CONVERT_120 = Pattern.compile(
            "(?i)\\bconvert\\s*\\(\\s*n?varchar\\s*\\(\\s*(\\d+)\\s*\\)\\s*,\\s*([^,()]+?)\\s*,\\s*(?:120|20)\\s*\\)");
    private static final Pattern TIME_12H = Pattern.compile(
            "'(\\d{4}-\\d{1,2}-\\d{1,2}) (\\d{1,2}):(\\d{2}):(\\d{2})\\s*([AaPp])[Mm]'");

    static String rewrite(String sql) {
        sql = DISTINCT_TOP.matcher(sql).replaceAll("SELECT TOP ($1) DISTINCT");

        Matcher m = CONVERT_120.matcher(sql);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int length = Integer.parseInt(m.group(1));
            String text = "FORMATDATETIME(" + m.group(2) + ", 'yyyy-MM-dd HH:mm:ss')";
            m.appendReplacement(sb, Matcher.quoteReplacement(length < 19 ? "LEFT(" + text + ", " + length + ")" : text));
        }
        sql = m.appendTail(sb).toString();

        m = TIME_12H.matcher(sql);
        sb = new StringBuilder();
        while (m.find()) {
            int hour = Integer.parseInt(m.group(2)) % 12;
            if (m.group(5).equalsIgnoreCase("P")) {
                hour += 12;
            }
            String literal = String.format("'%s %02d:%s:%s'", m.group(1), hour, m.group(3), m.group(4));
            m.appendReplacement(sb, Matcher.quoteReplacement(literal));
        }
        return m.appendTail(sb).toString();
    }
}
