// Stand-in for the app's SOAP web service: writes a query result as .NET writes a DataTable (xs:schema, then diffgram).
package stub;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

final class DataTableXml {
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private DataTableXml() {
    }

    /** The inside of GetDataTableResult; rs may be null for a statement that returned no rows at all. */
    static String write(ResultSet rs) throws SQLException {
        List<String> names = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        if (rs != null) {
            ResultSetMetaData md = rs.getMetaData();
            int unnamed = 0;
            for (int i = 1; i <= md.getColumnCount(); i++) {
                String name = md.getColumnLabel(i);
                name = (name == null || name.isEmpty()) ? "Column" + (++unnamed) : encodeName(name);
                String unique = name;
                for (int n = 1; names.contains(unique); n++) {
                    unique = name + n;
                }
                names.add(unique);
                types.add(md.getColumnType(i));
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<xs:schema id=\"NewDataSet\" xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"")
          .append(" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">")
          .append("<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:MainDataTable=\"Table\"")
          .append(" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">")
          .append("<xs:element name=\"Table\"><xs:complexType><xs:sequence>");
        for (int i = 0; i < names.size(); i++) {
            sb.append("<xs:element name=\"").append(names.get(i)).append("\" type=\"")
              .append(xsType(types.get(i))).append("\" minOccurs=\"0\" />");
        }
        sb.append("</xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema>");

        StringBuilder rows = new StringBuilder();
        int row = 0;
        while (rs != null && rs.next()) {
            rows.append("<Table diffgr:id=\"Table").append(row + 1).append("\" msdata:rowOrder=\"").append(row).append("\">");
            for (int i = 0; i < names.size(); i++) {
                String value = value(rs, i + 1, types.get(i));
                if (value == null) {
                    continue;
                }
                String name = names.get(i);
                if (value.isEmpty()) {
                    rows.append('<').append(name).append(" />");
                } else {
                    rows.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
                }
            }
            rows.append("</Table>");
            row++;
        }
        sb.append("<diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"")
          .append(" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"");
        if (row == 0) {
            sb.append(" />");
        } else {
            sb.append("><DocumentElement xmlns=\"\">").append(rows).append("</DocumentElement></diffgr:diffgram>");
        }
        return sb.toString();
    }

    private static String value(ResultSet rs, int col, int type) throws SQLException {
        switch (type) {
            case Types.TIMESTAMP:
            case Types.DATE: {
                LocalDateTime t = rs.getObject(col, LocalDateTime.class);
                // Written to the whole second with no UTC offset, whereas a .NET DataSet column in
                // its default date mode is written with the server's local offset and any fraction
                // of a second.
                return t == null ? null : DATE_TIME.format(t);
            }
            case Types.BOOLEAN:
            case Types.BIT: {
                boolean b = rs.getBoolean(col);
                return rs.wasNull() ? null : String.valueOf(b);
            }
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL: {
                double d = rs.getDouble(col);
                if (rs.wasNull()) {
                    return null;
                }
                // Whole values under 1e15 lose their .0, as in .NET. The rest keep Java's form,
                // which switches to E notation from 1e7 up (12345678.5 gives 1.23456785E7), while
                // .NET writes 12345678.5 and keeps plain digits up to 1e15.
                return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
            }
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB: {
                byte[] bytes = rs.getBytes(col);
                return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
            }
            default:
                return rs.getString(col);
        }
    }

    private static String xsType(int type) {
        switch (type) {
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return "xs:int";
            case Types.BIGINT:
                return "xs:long";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "xs:decimal";
            case Types.DOUBLE:
            case Types.FLOAT:
                return "xs:double";
            case Types.REAL:
                return "xs:float";
            case Types.BOOLEAN:
            case Types.BIT:
                return "xs:boolean";
            case Types.TIMESTAMP:
            case Types.DATE:
                return "xs:dateTime";
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return "xs:base64Binary";
            default:
                return "xs:string";
        }
    }

    /** Like .NET XmlConvert.EncodeLocalName: characters not allowed in an element name become _xHHHH_. */
    private static String encodeName(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // XML names also allow marks such as U+00B7, which .NET leaves as they are but this
            // code turns into _x00B7_.
            boolean ok = Character.isLetter(c) || c == '_'
                    || (i > 0 && (Character.isDigit(c) || c == '-' || c == '.'));
            if (ok) {
                sb.append(c);
            } else {
                sb.append(String.format("_x%04X_", (int) c));
            }
        }
        return sb.toString();
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#xD;"); break;
                default:
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
