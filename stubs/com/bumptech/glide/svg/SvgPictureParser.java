// Stand-in for the SVG parsing the maker's Glide SVG module does for its decoders (com.bumptech.glide.svg, not
// served; no SVG library is on the class path): written from the project's callers (GeneratedAppGlideModuleImpl
// registers SvgBitmapDecoder and SvgDrawableDecoder). It covers the common static subset: the svg element's
// size and viewBox; g, path, rect, circle, ellipse, line, polyline and polygon; transform; fill, stroke,
// stroke-width, fill-rule, opacity, fill-opacity and stroke-opacity as attributes or in style. Gradients,
// text, images, use/defs and CSS classes are not drawn.
package com.bumptech.glide.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.RectF;
import android.util.Xml;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SvgPictureParser {
    /** Size used for a document that gives neither width/height nor a viewBox. */
    private static final int DEFAULT_SIZE = 512;
    private static final Pattern NUMBER = Pattern.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
    /** Elements whose content is drawn only where referenced (or never), not where they stand. */
    private static final java.util.Set<String> NOT_DRAWN = new java.util.HashSet<>(java.util.Arrays.asList(
            "defs", "clipPath", "mask", "symbol", "pattern", "marker", "linearGradient", "radialGradient",
            "style", "title", "desc", "metadata"));
    private static final Pattern TRANSFORM = Pattern.compile("(matrix|translate|scale|rotate|skewX|skewY)\\s*\\(([^)]*)\\)");

    private SvgPictureParser() {
    }

    /** Reads a whole SVG document and records it into a Picture of the document's size. */
    static Picture parse(InputStream source) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(source, null);
            return new SvgPictureParser.Drawing().run(parser);
        } catch (XmlPullParserException e) {
            throw new IOException("Cannot parse SVG", e);
        }
    }

    /** Inherited presentation state of one element. */
    private static final class Style {
        int fill = Color.BLACK;
        boolean hasFill = true;
        int stroke = Color.BLACK;
        boolean hasStroke = false;
        float strokeWidth = 1f;
        float opacity = 1f;
        float fillOpacity = 1f;
        float strokeOpacity = 1f;
        boolean evenOdd = false;

        Style copy() {
            Style s = new Style();
            s.fill = fill;
            s.hasFill = hasFill;
            s.stroke = stroke;
            s.hasStroke = hasStroke;
            s.strokeWidth = strokeWidth;
            s.opacity = opacity;
            s.fillOpacity = fillOpacity;
            s.strokeOpacity = strokeOpacity;
            s.evenOdd = evenOdd;
            return s;
        }
    }

    private static final class Drawing {
        private final Deque<Style> styles = new ArrayDeque<>();
        /** Depth inside an element whose children are not drawn in place (defs, clipPath, ...). */
        private int skipDepth = 0;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Picture picture;
        private Canvas canvas;

        Picture run(XmlPullParser parser) throws XmlPullParserException, IOException {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    startElement(parser);
                } else if (event == XmlPullParser.END_TAG) {
                    endElement(parser.getName());
                }
                event = parser.next();
            }
            if (picture == null) {
                throw new IOException("No svg element");
            }
            if (canvas != null) {
                picture.endRecording();
                canvas = null;
            }
            return picture;
        }

        private void startElement(XmlPullParser parser) {
            String name = localName(parser.getName());
            Map<String, String> attrs = attributes(parser);
            if (picture == null) {
                if (!"svg".equals(name)) {
                    return;
                }
                beginDocument(attrs);
                styles.push(applyStyle(new Style(), attrs));
                return;
            }
            if (canvas == null) {
                return;
            }
            if (skipDepth > 0 || NOT_DRAWN.contains(name)) {
                skipDepth++;
                return;
            }
            Style style = applyStyle(styles.isEmpty() ? new Style() : styles.peek().copy(), attrs);
            styles.push(style);
            canvas.save();
            String transform = attrs.get("transform");
            if (transform != null) {
                canvas.concat(parseTransform(transform));
            }
            Path path = shape(name, attrs);
            if (path != null) {
                draw(path, style);
            }
        }

        private void endElement(String rawName) {
            String name = localName(rawName);
            if (canvas == null || styles.isEmpty()) {
                return;
            }
            if (skipDepth > 0) {
                skipDepth--;
                return;
            }
            styles.pop();
            if (styles.isEmpty() && "svg".equals(name)) {
                picture.endRecording();
                canvas = null;
            } else {
                canvas.restore();
            }
        }

        private void beginDocument(Map<String, String> attrs) {
            float[] viewBox = numbers(attrs.get("viewBox"));
            float width = absoluteLength(attrs.get("width"));
            float height = absoluteLength(attrs.get("height"));
            boolean hasViewBox = viewBox.length == 4 && viewBox[2] > 0 && viewBox[3] > 0;
            if (width <= 0 && height <= 0) {
                width = hasViewBox ? viewBox[2] : DEFAULT_SIZE;
                height = hasViewBox ? viewBox[3] : DEFAULT_SIZE;
            } else if (width <= 0) {
                width = hasViewBox ? height * viewBox[2] / viewBox[3] : height;
            } else if (height <= 0) {
                height = hasViewBox ? width * viewBox[3] / viewBox[2] : width;
            }
            picture = new Picture();
            canvas = picture.beginRecording(Math.max(1, Math.round(width)), Math.max(1, Math.round(height)));
            if (hasViewBox) {
                // preserveAspectRatio's default (xMidYMid meet): uniform scale, centred.
                float scale = Math.min(width / viewBox[2], height / viewBox[3]);
                canvas.translate((width - viewBox[2] * scale) / 2f, (height - viewBox[3] * scale) / 2f);
                canvas.scale(scale, scale);
                canvas.translate(-viewBox[0], -viewBox[1]);
            }
        }

        private Path shape(String name, Map<String, String> a) {
            Path path;
            switch (name) {
                case "path": {
                    String d = a.get("d");
                    if (d == null || d.trim().isEmpty()) {
                        return null;
                    }
                    try {
                        path = PathParser.createPathFromPathData(d);
                    } catch (RuntimeException e) {
                        return null;
                    }
                    return path;
                }
                case "rect": {
                    float x = length(a.get("x"), 0f);
                    float y = length(a.get("y"), 0f);
                    float w = length(a.get("width"), 0f);
                    float h = length(a.get("height"), 0f);
                    if (w <= 0 || h <= 0) {
                        return null;
                    }
                    float rx = length(a.get("rx"), -1f);
                    float ry = length(a.get("ry"), -1f);
                    if (rx < 0) {
                        rx = Math.max(ry, 0f);
                    }
                    if (ry < 0) {
                        ry = rx;
                    }
                    path = new Path();
                    path.addRoundRect(new RectF(x, y, x + w, y + h), Math.min(rx, w / 2f), Math.min(ry, h / 2f), Path.Direction.CW);
                    return path;
                }
                case "circle": {
                    float r = length(a.get("r"), 0f);
                    if (r <= 0) {
                        return null;
                    }
                    path = new Path();
                    path.addCircle(length(a.get("cx"), 0f), length(a.get("cy"), 0f), r, Path.Direction.CW);
                    return path;
                }
                case "ellipse": {
                    float cx = length(a.get("cx"), 0f);
                    float cy = length(a.get("cy"), 0f);
                    float rx = length(a.get("rx"), 0f);
                    float ry = length(a.get("ry"), 0f);
                    if (rx <= 0 || ry <= 0) {
                        return null;
                    }
                    path = new Path();
                    path.addOval(new RectF(cx - rx, cy - ry, cx + rx, cy + ry), Path.Direction.CW);
                    return path;
                }
                case "line": {
                    path = new Path();
                    path.moveTo(length(a.get("x1"), 0f), length(a.get("y1"), 0f));
                    path.lineTo(length(a.get("x2"), 0f), length(a.get("y2"), 0f));
                    return path;
                }
                case "polyline":
                case "polygon": {
                    float[] points = numbers(a.get("points"));
                    if (points.length < 4) {
                        return null;
                    }
                    path = new Path();
                    path.moveTo(points[0], points[1]);
                    for (int i = 2; i + 1 < points.length; i += 2) {
                        path.lineTo(points[i], points[i + 1]);
                    }
                    if ("polygon".equals(name)) {
                        path.close();
                    }
                    return path;
                }
                default:
                    return null;
            }
        }

        private void draw(Path path, Style style) {
            if (style.hasFill) {
                path.setFillType(style.evenOdd ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(withAlpha(style.fill, style.opacity * style.fillOpacity));
                canvas.drawPath(path, paint);
            }
            if (style.hasStroke && style.strokeWidth > 0) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.strokeWidth);
                paint.setColor(withAlpha(style.stroke, style.opacity * style.strokeOpacity));
                canvas.drawPath(path, paint);
            }
        }
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attrs = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attrs.put(localName(parser.getAttributeName(i)), parser.getAttributeValue(i));
        }
        // Declarations in style win over presentation attributes.
        String style = attrs.get("style");
        if (style != null) {
            for (String declaration : style.split(";")) {
                int colon = declaration.indexOf(':');
                if (colon > 0) {
                    attrs.put(declaration.substring(0, colon).trim(), declaration.substring(colon + 1).trim());
                }
            }
        }
        return attrs;
    }

    private static Style applyStyle(Style style, Map<String, String> a) {
        String fill = a.get("fill");
        if (fill != null) {
            // A paint server (url(#gradient)) is not drawn.
            if ("none".equals(fill.trim()) || fill.trim().startsWith("url(")) {
                style.hasFill = false;
            } else {
                Integer color = color(fill);
                if (color != null) {
                    style.hasFill = true;
                    style.fill = color;
                }
            }
        }
        String stroke = a.get("stroke");
        if (stroke != null) {
            if ("none".equals(stroke.trim()) || stroke.trim().startsWith("url(")) {
                style.hasStroke = false;
            } else {
                Integer color = color(stroke);
                if (color != null) {
                    style.hasStroke = true;
                    style.stroke = color;
                }
            }
        }
        style.strokeWidth = length(a.get("stroke-width"), style.strokeWidth);
        // Opacity multiplies down the tree; fill- and stroke-opacity are inherited as they are.
        style.opacity *= fraction(a.get("opacity"), 1f);
        style.fillOpacity = fraction(a.get("fill-opacity"), style.fillOpacity);
        style.strokeOpacity = fraction(a.get("stroke-opacity"), style.strokeOpacity);
        String rule = a.get("fill-rule");
        if (rule != null) {
            style.evenOdd = "evenodd".equals(rule.trim());
        }
        return style;
    }

    private static int withAlpha(int color, float alpha) {
        int a = Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha)));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** #rgb, #rrggbb, rgb(r, g, b) (numbers or percentages) or a colour name Android knows; null otherwise. */
    private static Integer color(String value) {
        String v = value.trim().toLowerCase(Locale.ROOT);
        try {
            if (v.startsWith("#") && v.length() == 4) {
                int r = Integer.parseInt(v.substring(1, 2), 16);
                int g = Integer.parseInt(v.substring(2, 3), 16);
                int b = Integer.parseInt(v.substring(3, 4), 16);
                return Color.rgb(r * 17, g * 17, b * 17);
            }
            if (v.startsWith("#")) {
                return v.length() == 7 ? Color.parseColor(v) : null;
            }
            if ("transparent".equals(v)) {
                return Color.TRANSPARENT;
            }
            if (v.startsWith("rgb(") && v.endsWith(")")) {
                String[] parts = v.substring(4, v.length() - 1).split(",");
                if (parts.length == 3) {
                    int[] c = new int[3];
                    for (int i = 0; i < 3; i++) {
                        String p = parts[i].trim();
                        c[i] = p.endsWith("%")
                                ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f)
                                : Math.round(Float.parseFloat(p));
                        c[i] = Math.max(0, Math.min(255, c[i]));
                    }
                    return Color.rgb(c[0], c[1], c[2]);
                }
                return null;
            }
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static float length(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        Matcher m = NUMBER.matcher(value);
        return m.find() ? Float.parseFloat(m.group()) : fallback;
    }

    /** A width or height of the document; -1 when absent or relative (a percentage has no size of its own). */
    private static float absoluteLength(String value) {
        if (value == null || value.trim().endsWith("%")) {
            return -1f;
        }
        return length(value, -1f);
    }

    private static float fraction(String value, float fallback) {
        if (value == null) {
            return fallback;
        }
        String v = value.trim();
        float f = length(v, fallback);
        return v.endsWith("%") ? f / 100f : f;
    }

    private static float[] numbers(String value) {
        if (value == null) {
            return new float[0];
        }
        Matcher m = NUMBER.matcher(value);
        float[] out = new float[16];
        int n = 0;
        while (m.find()) {
            if (n == out.length) {
                float[] bigger = new float[n * 2];
                System.arraycopy(out, 0, bigger, 0, n);
                out = bigger;
            }
            out[n++] = Float.parseFloat(m.group());
        }
        float[] result = new float[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }

    /** The transform list, applied left to right as SVG does. */
    private static Matrix parseTransform(String value) {
        Matrix matrix = new Matrix();
        Matcher m = TRANSFORM.matcher(value);
        while (m.find()) {
            float[] n = numbers(m.group(2));
            Matrix step = new Matrix();
            switch (m.group(1)) {
                case "matrix":
                    if (n.length == 6) {
                        step.setValues(new float[]{n[0], n[2], n[4], n[1], n[3], n[5], 0f, 0f, 1f});
                    }
                    break;
                case "translate":
                    if (n.length >= 1) {
                        step.setTranslate(n[0], n.length >= 2 ? n[1] : 0f);
                    }
                    break;
                case "scale":
                    if (n.length >= 1) {
                        step.setScale(n[0], n.length >= 2 ? n[1] : n[0]);
                    }
                    break;
                case "rotate":
                    if (n.length >= 3) {
                        step.setRotate(n[0], n[1], n[2]);
                    } else if (n.length >= 1) {
                        step.setRotate(n[0]);
                    }
                    break;
                case "skewX":
                    if (n.length >= 1) {
                        step.setSkew((float) Math.tan(Math.toRadians(n[0])), 0f);
                    }
                    break;
                case "skewY":
                    if (n.length >= 1) {
                        step.setSkew(0f, (float) Math.tan(Math.toRadians(n[0])));
                    }
                    break;
                default:
                    break;
            }
            matrix.preConcat(step);
        }
        return matrix;
    }
}
