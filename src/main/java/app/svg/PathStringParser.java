/*
 * Splits a path string into commands one at a time: each parseNext call cuts the text from one
 * letter up to the next letter, then reads the numbers in that piece into points of a
 * SvgPathRenderer.Command. The parser keeps its place in position, so setInput must come before
 * the first parseNext, and calls are repeated until one returns null.
 */
package app.svg;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathStringParser {

    private String input; // the whole string
    private int position = 0;
    private static final Pattern NUMBER_PATTERN = Pattern
            .compile("[-+]?[0-9]*\\.?[0-9]+");

    /**
     * Returns text from the next letter up to, not including, the letter after it: for "M10,20L5
     * 5" the first call gives "M10,20" and leaves position on L. If no letter is left, it throws
     * IllegalArgumentException.
     */
    private String readCommandName() {
        if(input == null || position >= input.length())
            return null;

        int startPos = -1;

        while (position < input.length()) {
            if ((input.charAt(position) >= 'a' && input.charAt(position) <= 'z')
                    || (input.charAt(position) >= 'A' && input.charAt(position) <= 'Z')) {
                if (startPos == -1)
                    startPos = position;
                else break;
            }
            position++;
        }

        if (startPos == -1)
            throw new IllegalArgumentException();

        String s = input.substring(startPos, position);

        if(position >= input.length())
            s = s;

        return s;
    }

    public SvgPathRenderer.Command parseNext() {
        String string = readCommandName();
        if(string == null)
            return null;

        SvgPathRenderer.Command instruction = new SvgPathRenderer.Command();
        // Uppercase letters set absolute to true.
        instruction.absolute = Character.isUpperCase(string.charAt(0));
        instruction.type = ("" + string.charAt(0)).toLowerCase();

        if (!string.substring(1).equals("")) {
            List<Float> floats = new ArrayList<>();
            Matcher matcher = NUMBER_PATTERN.matcher(string);
            int start = 0;
            while (matcher.find(start)) {
                floats.add(Float.parseFloat(matcher.group()));
                start = matcher.end();
            }
            if (instruction.type.equals("v")) {
                instruction.points.add(new SvgPathRenderer.Point2(0, floats.get(0)));
            } else if (instruction.type.equals("h")) {
                instruction.points.add(new SvgPathRenderer.Point2(floats.get(0), 0));
            } else {
                // Numbers pair up in order, so an odd count makes floats.get(i + 1) throw; "L1 2 3
                // 4" gives points (1,2) and (3,4).
                for (int i = 0; i < floats.size(); i += 2) {
                    instruction.points.add(new SvgPathRenderer.Point2(floats.get(i), floats.get(i + 1)));
                }
            }
        }
        return instruction;
    }

    public void setInput(String svgPathText)
    {
        this.input = svgPathText;
        position = 0;

    }
}
