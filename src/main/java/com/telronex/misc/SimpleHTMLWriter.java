/*
 * Writes an html document to a writer the caller supplies, one line per tag, with text and
 * attribute values escaped. Calls must follow an order: after the constructor, each
 * writeOpeningTag is matched by a writeClosingTag, leaf elements use writeTagText or
 * writeSingleTag, and close() is called last because it also closes the writer.
 */
package com.telronex.misc;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes an html page tag by tag. The html element is opened here and closed by close().
 */
public class SimpleHTMLWriter {

	public static class Attribute {
		private final String name;
		private final String value;

		public Attribute(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	private final Writer writer;

	public SimpleHTMLWriter(Writer writer) throws IOException {
		this.writer = writer;
		writer.write("<html>" + Globals.newLineChar);
	}

	public void writeOpeningTag(String tag, Attribute... attributes) throws IOException {
		// With no attributes, attributeText gives an empty string, so the result is a bare
		// "<tag>".
		writer.write("<" + tag + attributeText(attributes) + ">" + Globals.newLineChar);
	}

	public void writeClosingTag(String tag) throws IOException {
		writer.write("</" + tag + ">" + Globals.newLineChar);
	}

	public void writeTagText(String tag, String text, Attribute... attributes) throws IOException {
		writer.write("<" + tag + attributeText(attributes) + ">" + escape(text) + "</" + tag + ">" + Globals.newLineChar);
	}

	public void writeSingleTag(String tag, Attribute... attributes) throws IOException {
		writer.write("<" + tag + attributeText(attributes) + "/>" + Globals.newLineChar);
	}

	public void close() throws IOException {
		writer.write("</html>" + Globals.newLineChar);
		writer.close();
	}

	private static String attributeText(Attribute[] attributes) {
		StringBuilder text = new StringBuilder();
		for (Attribute attribute : attributes) {
			// For example, Attribute("class", "a\"b") becomes ` class="a&quot;b"`, with a leading
			// space before each attribute.
			text.append(" " + attribute.name + "=\"" + escape(attribute.value) + "\"");
		}
		return text.toString();
	}

	private static String escape(String text) {
		// The & is replaced first. Otherwise "<" would become "&lt;" and then "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
