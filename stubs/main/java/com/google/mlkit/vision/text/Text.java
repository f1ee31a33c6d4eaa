// Stand-in for ML Kit's com.google.mlkit.vision.text.Text, built from Tesseract's text output:
// blocks are separated by blank lines, lines by line breaks, elements by whitespace.
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike ML Kit's Text, no block, line or element here carries a bounding box, corner points,
 * confidence or recognized language; only the text and its nesting exist.
 */
public class Text {
    private final String text;
    private final List<TextBlock> blocks = new ArrayList<>();

    Text(String ocr) {
        List<String> blockTexts = new ArrayList<>();
        for (String part : ocr.split("\\n\\s*\\n")) {
            List<Line> lines = new ArrayList<>();
            for (String line : part.split("\\n")) {
                if (!line.trim().isEmpty()) lines.add(new Line(line.trim()));
            }
            if (lines.isEmpty()) continue;
            TextBlock block = new TextBlock(lines);
            blocks.add(block);
            blockTexts.add(block.getText());
        }
        text = String.join("\n", blockTexts);
    }

    public String getText() {
        return text;
    }

    public List<TextBlock> getTextBlocks() {
        return blocks;
    }

    public static class TextBlock {
        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = lines;
        }

        public String getText() {
            List<String> texts = new ArrayList<>();
            for (Line line : lines) texts.add(line.getText());
            return String.join("\n", texts);
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final String text;
        private final List<Element> elements = new ArrayList<>();

        Line(String text) {
            this.text = text;
            for (String word : Arrays.asList(text.split("\\s+"))) elements.add(new Element(word));
        }

        public String getText() {
            return text;
        }

        public List<Element> getElements() {
            return elements;
        }
    }

    public static class Element {
        private final String text;

        Element(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
