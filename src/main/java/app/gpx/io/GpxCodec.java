/*
 * Writing builds a DOM in memory and serializes it to the stream; reading parses the whole stream
 * into a DOM and walks the direct children of the root. Writing emits only tracks, each as a
 * single trkseg holding all its points, while reading collects tracks, folding all of a track's
 * segments into one point list, and routes, and skips other elements such as waypoints. Elements
 * are matched by local name, so a file reads the same whether or not it declares the GPX
 * namespace.
 */
package app.gpx.io;

import org.alternativevision.gpx.beans.Route;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Reads and writes GPX XML for a GpxDocument: tracks (written as one segment each) and, when
 * reading, routes, with each point's latitude, longitude, elevation and time (ISO 8601, UTC when
 * written).
 */
public class GpxCodec {

    public void writeGpx(GpxDocument gpx, OutputStream output) throws ParserConfigurationException, TransformerException {
        // Any version other than 1.1 is written as GPX 1.0, in both the namespace and the version
        // attribute.
        boolean v11 = gpx.getVersion() == GpxDocument.GpxVersion.V_1_1;
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElementNS(v11 ? "http://www.topografix.com/GPX/1/1" : "http://www.topografix.com/GPX/1/0", "gpx");
        root.setAttribute("version", v11 ? "1.1" : "1.0");
        // The creator attribute is the app name and the app version joined by one space.
        root.setAttribute("creator", gpx.getAppName() + " " + gpx.getAppVersion());
        doc.appendChild(root);
        if (gpx.getTracks() != null) {
            // The tracks come back untyped, so each item is cast; an item that is not a Track
            // throws ClassCastException.
            for (Object item : gpx.getTracks()) {
                Track track = (Track) item;
                Element trk = append(doc, root, "trk", null);
                if (track.getName() != null) {
                    append(doc, trk, "name", track.getName());
                }
                // All points of a track go into one segment, so segment breaks read from a file
                // are not kept when it is written again.
                Element segment = append(doc, trk, "trkseg", null);
                for (Waypoint point : track.getTrackPoints()) {
                    writePoint(doc, segment, "trkpt", point);
                }
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // INDENT only asks for line breaks; how deep each level is indented is left to the
        // transformer.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(output));
    }

    /**
     * Throws IllegalArgumentException when the stream is not GPX XML.
     */
    public GpxDocument parseGpx(InputStream input) {
        Element root;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Without namespace awareness getLocalName returns null, and name would then see
            // prefixed node names.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities read as empty text, as on Android's parser, so a file cannot pull in others
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            root = builder.parse(input).getDocumentElement();
        } catch (Exception e) {
            // Any setup, I/O or parse failure becomes IllegalArgumentException with the original
            // exception kept as the cause.
            throw new IllegalArgumentException("Not a GPX file", e);
        }
        if (!"gpx".equals(name(root))) {
            throw new IllegalArgumentException("Not a GPX file: <" + name(root) + ">");
        }
        GpxDocument gpx = new GpxDocument();
        // Only an exact "1.1" counts as 1.1; a missing attribute reads as an empty string from
        // getAttribute and so gives 1.0.
        gpx.setVersion("1.1".equals(root.getAttribute("version")) ? GpxDocument.GpxVersion.V_1_1 : GpxDocument.GpxVersion.V_1_0);
        // Only direct children of the root are read; text nodes and unknown elements match neither
        // branch and are passed over.
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("trk".equals(name(child))) {
                Track track = new Track();
                ArrayList<Waypoint> points = new ArrayList<>();
                for (Node part = child.getFirstChild(); part != null; part = part.getNextSibling()) {
                    if ("name".equals(name(part))) {
                        // A later name element replaces an earlier one in the same track.
                        track.setName(part.getTextContent().trim());
                    } else if ("trkseg".equals(name(part))) {
                        // Every trkseg appends to the same list: segments of 3 and 2 points give
                        // one track of 5 points.
                        readPoints(part, "trkpt", points);
                    }
                }
                track.setTrackPoints(points);
                gpx.addTrack(track);
            } else if ("rte".equals(name(child))) {
                Route route = new Route();
                ArrayList<Waypoint> points = new ArrayList<>();
                // Route points sit directly under rte, with no segment level between them.
                readPoints(child, "rtept", points);
                route.setRoutePoints(points);
                gpx.addRoute(route);
            }
        }
        return gpx;
    }

    private static void writePoint(Document doc, Element parent, String tag, Waypoint point) {
        // Lat and lon are always written, in Double's string form (46.5 becomes "46.5"); ele and
        // time only when set.
        Element element = append(doc, parent, tag, null);
        element.setAttribute("lat", String.valueOf(point.getLatitude()));
        element.setAttribute("lon", String.valueOf(point.getLongitude()));
        if (point.getElevation() != null) {
            append(doc, element, "ele", String.valueOf(point.getElevation()));
        }
        if (point.getTime() != null) {
            // Instant.toString gives ISO 8601 in UTC ending in Z, which readPoints parses back
            // through OffsetDateTime.
            append(doc, element, "time", Instant.ofEpochMilli(point.getTime().getTime()).toString());
        }
    }

    /**
     * Appends to the caller's list instead of returning a new one, which lets several segments
     * collect into one track.
     */
    private static void readPoints(Node parent, String tag, ArrayList<Waypoint> points) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!tag.equals(name(node))) {
                continue;
            }
            // Only elements can match the tag, since other nodes have names such as #text, so the
            // cast holds.
            Element element = (Element) node;
            Waypoint point = new Waypoint();
            // A missing lat or lon reads as an empty string, and Double.valueOf then throws
            // NumberFormatException, which is itself an IllegalArgumentException and leaves
            // parseGpx as one.
            point.setLatitude(Double.valueOf(element.getAttribute("lat")));
            point.setLongitude(Double.valueOf(element.getAttribute("lon")));
            for (Node field = node.getFirstChild(); field != null; field = field.getNextSibling()) {
                if ("ele".equals(name(field))) {
                    point.setElevation(Double.valueOf(field.getTextContent().trim()));
                } else if ("time".equals(name(field))) {
                    // The time must carry an offset or Z; OffsetDateTime.parse throws
                    // DateTimeParseException for a local time without one.
                    point.setTime(Date.from(OffsetDateTime.parse(field.getTextContent().trim()).toInstant()));
                }
            }
            points.add(point);
        }
    }

    private static Element append(Document doc, Element parent, String tag, String text) {
        // Each child takes its parent's namespace, so the whole written tree stays in the
        // namespace chosen for the root.
        Element element = doc.createElementNS(parent.getNamespaceURI(), tag);
        if (text != null) {
            element.setTextContent(text);
        }
        parent.appendChild(element);
        return element;
    }

    private static String name(Node node) {
        // getLocalName is null for nodes made without namespace support, so the node name is the
        // fallback.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }
}
