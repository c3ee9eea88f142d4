package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One answer of the speaker stand-in: root UIC or CPM, the method it answers, the result and one
 * element per value, plus an optional list of rows.
 */
public class Answer {

	final String root;
	final String method;
	final boolean ok;
	final Map<String, String> values = new LinkedHashMap<String, String>();
	String listName;
	String rowName;
	final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();

	public Answer(String root, String method, boolean ok) {
		this.root = root;
		this.method = method;
		this.ok = ok;
	}

	public static Answer ok(String root, String method) {
		return new Answer(root, method, true);
	}

	public static Answer ng(String root, String method, String errorCode, String errorMessage) {
		return new Answer(root, method, false).put("errcode", errorCode).put("errmsg", errorMessage);
	}

	public Answer put(String name, Object value) {
		values.put(name, String.valueOf(value));
		return this;
	}

	public Answer list(String listName, String rowName, List<Map<String, String>> rows) {
		this.listName = listName;
		this.rowName = rowName;
		this.rows.addAll(rows);
		return this;
	}

	String toXml(String userId) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append('<').append(root).append('>');
		xml.append("<method>").append(method).append("</method>");
		xml.append("<version>1.0</version>");
		if (userId != null) {
			xml.append("<user_identifier>").append(escape(userId)).append("</user_identifier>");
		}
		xml.append("<response result=\"").append(ok ? "ok" : "ng").append("\">");
		for (Map.Entry<String, String> value : values.entrySet()) {
			element(xml, value.getKey(), value.getValue());
		}
		if (listName != null) {
			xml.append('<').append(listName).append('>');
			for (Map<String, String> row : rows) {
				xml.append('<').append(rowName).append('>');
				for (Map.Entry<String, String> field : row.entrySet()) {
					element(xml, field.getKey(), field.getValue());
				}
				xml.append("</").append(rowName).append('>');
			}
			xml.append("</").append(listName).append('>');
		}
		xml.append("</response></").append(root).append('>');
		return xml.toString();
	}

	private static void element(StringBuilder xml, String name, String value) {
		xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
