/*
 * Keeps typed key/value pairs in an XML file laid out as a map of typed elements, read back with a
 * SAX parser. Each getEditor call parses the whole file into a fresh SaxEditor whose map keys look
 * like "type:name", and every typed getter reads through such a new editor. Changes stay in the
 * editor's map until apply rewrites the entire file. Values are held as text and converted on
 * read, so stored text that does not parse as the requested number type makes the getter throw
 * NumberFormatException. Building an editor creates the file, empty, when it is missing.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxUtils {
    private String xmlFilePath;

    SaxUtils(String xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }

    private String get(String key, SaxType type, Object defValue) {
        return getEditor().getValue(key, type, defValue);
    }

    boolean getBoolean(String key, boolean defValue) {

        // Boolean.valueOf gives false for any text other than "true" in any case, without
        // throwing.
        return Boolean.valueOf(get(key, SaxType.BOOLEAN, defValue));
    }

    long getLong(String key, long defValue) {
        // Long.valueOf throws NumberFormatException on non-numeric text; nothing here catches it.
        return Long.valueOf(get(key, SaxType.LONG, defValue));
    }

    float getFloat(String key, float defValue) {
        return Float.valueOf(get(key, SaxType.FLOAT, defValue));
    }

    String getString(String key, String defValue) {
        return get(key, SaxType.STRING, defValue);
    }

    double getDouble(String key, double defValue) {
        return Double.valueOf(get(key, SaxType.DOUBLE, defValue));
    }

    int getInt(String key, int defValue) {
        return Integer.valueOf(get(key, SaxType.INT, defValue));
    }

    synchronized SaxEditor getEditor() {
        // The editor is built before parsing so the file exists; an empty file makes the parse
        // throw, which is logged, and the editor keeps an empty map so getters return defaults.
        SaxEditor saxEditor = new SaxEditor();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // keep external entities out when the parser supports switching them off
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            SAXParser parser = factory.newSAXParser();
            parser.parse(new FileInputStream(xmlFilePath), saxEditor);
        } catch (Exception e) {
            Logger.error(e);
        }
        return saxEditor;
    }

    public class SaxEditor extends DefaultHandler {
        private String attrName, attrTag, attrValue;
        private StringBuilder valueBuilder;
        /**
         * Entries look like "int:count" mapped to "5"; startDocument replaces the map at each
         * parse.
         */
        private Map<String, String> keys = new HashMap<>();

        SaxEditor() {
            File file = new File(xmlFilePath);
            if (!file.exists()) {
                try {
                    boolean success = file.createNewFile();
                    Logger.debug("create:" + xmlFilePath + ", success:" + success);
                } catch (IOException e) {
                    Logger.error(e);
                }
            }
        }

        String getValue(String key, SaxType type, Object defValue) {
            String result;
            if (keys == null) {
                result = String.valueOf(defValue);
            } else {
                // The lower-case enum name matches the element tags that apply writes and
                // startElement reads: INT with "count" gives "int:count".
                key = type.name().toLowerCase() + ":" + key;
                if (keys.containsKey(key)) result = keys.get(key);
                else {
                    result = String.valueOf(defValue);
                }
            }
            return result;
        }

        private void putValue(String key, SaxType type, Object value) {
            // value is typed Object, so a null string is stored as the text "null".
            keys.put(type.name().toLowerCase() + ":" + key, String.valueOf(value));
        }

        void putInt(String key, int value) {
            putValue(key, SaxType.INT, value);
        }

        void putBoolean(String key, boolean value) {
            // Booleans are stored as "true" or "false" text and read back by Boolean.valueOf.
            putValue(key, SaxType.BOOLEAN, value ? "true" : "false");
        }

        void putString(String key, String value) {
            putValue(key, SaxType.STRING, value);
        }

        void putFloat(String key, float value) {
            putValue(key, SaxType.FLOAT, value);
        }

        void putLong(String key, long value) {
            putValue(key, SaxType.LONG, value);
        }

        void putDouble(String key, double value) {
            putValue(key, SaxType.DOUBLE, value);
        }

        public void remove(String key, SaxType saxType) {
            // A null type removes nothing.
            if (saxType != null) {
                key = saxType.name().toLowerCase() + ":" + key;
                keys.remove(key);
            }
        }

        public synchronized void apply() {
            try {
                // FileWriter truncates the file before writing, so after an exception the file
                // holds only what was written up to that point.
                FileWriter writer = new FileWriter(xmlFilePath);
                writer.write("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n");
                writer.write("<map>\n");
                writer.flush();
                Set<String> keySet = keys.keySet();
                for (String _key : keySet) {
                    // A name containing ':' splits into more than two parts and is skipped, so
                    // "string:a:b" is dropped when the file is rewritten.
                    String[] keyArray = _key.split(":");
                    if (keyArray.length == 2) {
                        String tag = keyArray[0], name = keyArray[1];
                        StringBuilder builder = new StringBuilder("<" + tag
                                + " name=\"" + name + "\" ");
                        switch (tag) {
                            case "int":
                            case "float":
                            case "boolean":
                            case "double":
                            case "long":
                                builder.append(" value=\"").append(keys.get(_key)).append("\"/>\n");
                                break;
                            case "string":
                                // Text is escaped twice, and on read the SAX parser removes one
                                // level and endElement the other: "a&b" is written as
                                // "a&amp;amp;b", parsed to "a&amp;b", decoded to "a&b".
                                builder.append(">").append(transference(transference(keys.get(_key), false), false))
                                        .append("</").append(tag).append(">\n");
                                break;
                        }
                        writer.write(builder.toString());
                        writer.flush();
                    }
                }
                writer.write("</map>\n");
                writer.flush();
                writer.close();
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        private String transference(String text, boolean decode) {
            // Null or empty text is returned unchanged.
            if (!TextUtils.isEmpty(text)) {
                if (!decode) {
                    text = text.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
                            .replaceAll(">", "&gt;").replaceAll("'", "&apos;")
                            .replaceAll("\"", "&quot;");
                } else {
                    // "&amp;" is replaced last so "&amp;lt;" decodes to "&lt;" and not to "<".
                    text = text.replaceAll("&lt;", "<").replaceAll("&gt;", ">")
                            .replaceAll("&apos;", "'").replaceAll("&quot;", "\"")
                            .replaceAll("&amp;", "&");
                }
            }
            return text;
        }

        @Override
        public void startDocument() throws SAXException {
            // Each parse starts from an empty map.
            keys = new HashMap<>();
            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Every element's name attribute is taken; the root map clears it so the root itself
            // is never stored.
            attrName = attributes.getValue("name");
            attrTag = qName;
            switch (qName) {
                case "map":
                    attrName = "";
                    valueBuilder = new StringBuilder();
                    break;
                case "string":
                    valueBuilder = new StringBuilder();
                    break;
                case "int":
                case "float":
                case "boolean":
                case "double":
                case "long":
                    // Primitive-typed elements carry their value in an attribute; endElement
                    // stores it.
                    attrValue = attributes.getValue("value");
                    break;
                default:
                    // Unknown elements get an empty value, so endElement stores nothing for them.
                    attrValue = "";
                    break;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            // String values are entity-decoded; an empty string is not stored, so it reads back as
            // the default.
            if ("string".equals(qName)) attrValue = transference(valueBuilder.toString(), true);
            if (!TextUtils.isEmpty(attrName) && !TextUtils.isEmpty(attrValue))
                keys.put(attrTag + ":" + attrName, attrValue);
            // Cleared so the closing map element does not store the last child a second time.
            attrName = "";
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // SAX can deliver text in several chunks, so each chunk is appended while the current
            // element is a string.
            if (!TextUtils.isEmpty(attrTag) && attrTag.equals("string")) {
                if (valueBuilder != null && ch != null)
                    if (ch.length >= start + length)
                        if (length > 0)
                            for (int i = start; i < start + length; i++) valueBuilder.append(ch[i]);
            }
            super.characters(ch, start, length);
        }
    }

    public enum SaxType {
        INT, STRING, FLOAT, BOOLEAN, DOUBLE, LONG, MAP
    }
}
