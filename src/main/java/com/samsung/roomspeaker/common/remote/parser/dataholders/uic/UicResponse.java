package com.samsung.roomspeaker.common.remote.parser.dataholders.uic;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One answer of a speaker: root UIC or CPM, the method it answers, the result ("ok" or "ng"), the
 * values of its response and the rows of any list in it.
 */
public class UicResponse {

	private String type;
	private String method;
	private String result;
	private String address;
	private String userId;
	private final Map<String, String> values = new HashMap<String, String>();
	private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	/**
	 * Parses a speaker's XML answer. Each leaf under response is a value; each element under
	 * response holding elements is a list, whose children are its rows.
	 *
	 * @throws IOException when the text is not a speaker answer
	 */
	public static UicResponse parse(String address, String xml) throws IOException {
		Document document;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IOException("malformed answer from " + address, e);
		}
		Element root = document.getDocumentElement();
		UicResponse response = new UicResponse();
		response.type = root.getTagName();
		response.address = address;
		response.method = childText(root, "method");
		response.userId = childText(root, "user_identifier");
		Element body = child(root, "response");
		if (body == null || response.method == null) {
			throw new IOException("no method or response in answer from " + address);
		}
		response.result = body.getAttribute("result");
		for (Element element : children(body)) {
			List<Element> rows = children(element);
			if (rows.isEmpty()) {
				response.values.put(element.getTagName(), element.getTextContent());
				continue;
			}
			for (Element row : rows) {
				Map<String, String> item = new HashMap<String, String>();
				for (Element field : children(row)) {
					item.put(field.getTagName(), field.getTextContent());
				}
				response.items.add(item);
			}
		}
		return response;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	private static Element child(Element parent, String name) {
		for (Element element : children(parent)) {
			if (element.getTagName().equals(name)) {
				return element;
			}
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		Element element = child(parent, name);
		return element == null ? null : element.getTextContent();
	}

	/** "UIC" or "CPM". */
	public String getType() {
		return type;
	}

	public String getMethod() {
		return method;
	}

	public boolean isOk() {
		return "ok".equals(result);
	}

	/** The speaker address (host:port) that gave this answer. */
	public String getAddress() {
		return address;
	}

	/** The user id of the app whose command this answers. */
	public String getUserId() {
		return userId;
	}

	public String getValue(String name) {
		return values.get(name);
	}

	public List<Map<String, String>> getItems() {
		return items;
	}

	public String getChannelVolume() {
		return getValue("channelvolume");
	}
}
