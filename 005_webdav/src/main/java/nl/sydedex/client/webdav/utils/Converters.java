package nl.sydedex.client.webdav.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import nl.sydedex.client.api.ClientException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Converters {

    private Converters() {
        
    }

    /**
     * Transform a stream into a byte array.
     * 
     * @param stream the stream
     * @return the bytes
     * @throws IOException if some I/O errors occur
     */
    public static byte[] stream2Bytes(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }

        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        int ch;
        while ((ch = stream.read()) >= 0) {
            buf.write(ch);
        }

        return buf.toByteArray();
    }

    /**
     * Reads a stream into a String.
     *
     * @param stream the stream to transform
     * @param encoding the encoding
     * @return the string
     *
     * @throws IOException if some I/O errors occur
     */
    public static String stream2String(InputStream stream, String encoding) throws IOException {
        byte[] bytes = Converters.stream2Bytes(stream);
        return new String(bytes, encoding);
    }

    /**
     * Reads a String into a stream
     *
     * @param string the string to transform
     * @return the ByteArrayInputStream
     */
    public static InputStream string2Stream(String string) {
        return new ByteArrayInputStream(string.getBytes());
    }

    /**
     * Transform a byte array into a stream.
     * 
     * @param bytes the bytes
     * @return the stream
     */
    public static InputStream bytes2Stream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }

    /**
     * Transform a byte array into a string.
     * 
     * @param bytes the bytes
     * @param encoding the encoding
     * @return the string
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public static String bytes2String(byte[] bytes, String encoding) throws UnsupportedEncodingException {
        if (bytes == null) {
            return null;
        }

        return new String(bytes, encoding);
    }

    /**
     * Transform a byte array into DOM.
     * 
     * @param bytes the bytes
     * @return the dom
     * @throws ClientException if some exception occur
     */
    public static Document bytes2Dom(byte[] bytes) throws ClientException {
        if (bytes == null) {
            return null;
        }

        XMLReader reader;
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setNamespaceAware(true);
            // do not resolve external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            reader = parserFactory.newSAXParser().getXMLReader();
        }
        catch (ParserConfigurationException e) {
            throw new ClientException("Transformation failed.", e);
        }
        catch (SAXException e) {
            throw new ClientException("Transformation failed.", e);
        }

        Source source = new SAXSource(reader, new InputSource(new ByteArrayInputStream(bytes)));
        DOMResult result = new DOMResult();
        XslTransformer.identityTransform(source, result);
        return (Document) result.getNode();
    }

    /**
     * Transform a byte array to a SAX content handler.
     * 
     * @param bytes the bytes
     * @param handler the handler
     * @throws ClientException if some exception occur
     */
    public static void bytes2SaxContentHandler(byte[] bytes, DefaultHandler handler) throws ClientException {
        if (bytes == null) {
            return;
        }

        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // do not resolve external entities
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();
            parser.parse(Converters.bytes2Stream(bytes), handler);
        }
        catch (ParserConfigurationException e) {
            throw new ClientException("Parsing failed.", e);
        }
        catch (SAXException e) {
            throw new ClientException("Parsing failed.", e);
        }
        catch (IOException e) {
            throw new ClientException("Parsing failed.", e);
        }
    }

    /**
     * Pretty printing XML bytes.
     * 
     * @param bytes the bytes
     * @param encoding the encoding
     * @return the string
     * @throws ClientException if some exception occur
     * @throws IOException if some exception occur
     */
    public static String bytes2PrettyPrintedString(byte[] bytes, String encoding)
    throws ClientException, IOException {
        Document doc = bytes2Dom(bytes);
        OutputFormat format = new OutputFormat(doc);
        format.setEncoding(encoding);
        format.setIndenting(true);
        format.setIndent(2);
        format.setLineWidth(80);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLSerializer serializer = new XMLSerializer(out, format);
        serializer.serialize(doc);
        return out.toString(encoding);
    }

}
