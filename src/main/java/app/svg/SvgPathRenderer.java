/*
 * Turns parsed path commands into an android.graphics.Path, either painting it on a Canvas through
 * draw or returning it through toPath and toPathRecording. Each pass resets the shared path,
 * currentPoint and subpathStart, then hands each command to an apply method chosen by its
 * lowercase type letter. Each apply method adds segments to path and leaves currentPoint at their
 * end, which relative commands offset from and smooth curves mirror against. Because this state
 * lives in fields, concurrent passes on one instance share it, and the Path returned is the same
 * object the next pass resets.
 */
package app.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SvgPathRenderer {

    /**
     * Built up by each pass and reset at its start; toPath returns this object itself.
     */
    protected Path path;
    /**
     * End of the last segment added; relative coordinates offset from it, and each pass starts it
     * at (0,0).
     */
    protected Point2 currentPoint;
    /**
     * Set by the first pair of the latest move-to; a close returns currentPoint here, and filled
     * drawing restarts the path from it.
     */
    protected Point2 subpathStart = new Point2();

    public SvgPathRenderer() {
        this.currentPoint = new Point2();
        this.path = new Path();
    }

    /**
     * With isFilledPath false the whole path is painted once after all commands are applied; with
     * it true each z closes and paints what has been built so far, then starts a fresh path at the
     * subpath start, so segments after the last z are not painted.
     */
    public void draw(Canvas canvas, List<Command> commands, Paint paint, boolean isFilledPath) {
        Command previousInstruction;
        this.path.reset();
        this.currentPoint.set(0, 0);
        this.subpathStart.set(0, 0);
        previousInstruction = null;
        int size = commands.size();
        for (int i = 0; i < size; i++) {
            Command instruction = commands.get(i);

            switch (instruction.type) {
                case "z":
                    this.path.close();
                    if (isFilledPath) {
                        canvas.drawPath(this.path, paint);
                        this.path.reset();
                        this.path.moveTo(this.subpathStart.x, this.subpathStart.y);
                    }
                    // After a close the current point returns to the start of the subpath.
                    this.currentPoint.set(this.subpathStart.x, this.subpathStart.y);
                    break;
                case "m":
                    applyMoveTo(instruction);
                    break;
                case "c":
                    applyCurveTo(instruction);
                    break;
                case "h":
                    applyHorizontalLineTo(instruction);
                    break;
                case "l":
                    applyLineTo(instruction);
                    break;
                case "s":
                    applySmoothCurveTo(instruction, previousInstruction);
                    break;
                case "v":
                    applyVerticalLineTo(instruction);
                    break;
                default:
                    // Letters without a case, such as a or q, are logged and skipped without
                    // moving currentPoint.
                    Log.i("unknown cmds", instruction.type);
                    break;
            }
            // Kept for s, which mirrors the control point of the command before it; every type
            // updates it, so after an unknown command s takes its first control point at the
            // current point.
            previousInstruction = instruction;
        }

        if(!isFilledPath)
            canvas.drawPath(this.path, paint);
    }

    /**
     * Same geometry as draw with isFilledPath false, without painting.
     */
    public Path toPath(List<Command> commands)
    {
        return toPathRecording(commands, null);
    }

    /**
     * When rawPoints is non-null it gets one copy of currentPoint per command, unknown ones
     * included: "M10 10 l5 0 z" adds (10,10), (15,10), (10,10).
     */
    public Path toPathRecording(List<Command> commands, List<Point2> rawPoints) {
        this.path.reset();

        this.currentPoint.set(0, 0);
        this.subpathStart.set(0, 0);

        int size = commands.size();
        Command previousInstruction = null;
        for (int i = 0; i < size; i++) {
            Command instruction = commands.get(i);

            switch (instruction.type) {
                case "z":
                    // Unlike draw, a close here only ends the contour; nothing is painted or
                    // restarted.
                    this.path.close();
                    this.currentPoint.set(this.subpathStart.x, this.subpathStart.y);
                    break;
                case "m":
                    applyMoveTo(instruction);
                    break;
                case "c":
                    applyCurveTo(instruction);
                    break;
                case "h":
                    applyHorizontalLineTo(instruction);
                    break;
                case "l":
                    applyLineTo(instruction);
                    break;
                case "s":
                    applySmoothCurveTo(instruction, previousInstruction);
                    break;
                case "v":
                    applyVerticalLineTo(instruction);
                    break;
                default:
                    Log.i("unknown cmds", instruction.type);
                    break;
            }
            if(rawPoints != null)
                rawPoints.add(new Point2(this.currentPoint.x, this.currentPoint.y));
            previousInstruction = instruction;
        }
        return this.path;
    }

    /**
     * Here absolute set means the coordinates are used as given. Otherwise they are offsets from
     * the current point; for example, current point (10,10) and end offset (5,0) finish at
     * (15,10).
     */
    protected void applyCurveTo(Command instruction) {
        // Each three pairs after the letter make one curve, starting where the one before ended.
        for (int i = 0; i < instruction.points.size(); i += 3) {
            // A point count that is not a multiple of three throws on the last group.
            if (instruction.absolute) {
                this.path.cubicTo(instruction.points.get(i).x, instruction.points.get(i).y, instruction.points.get(i + 1).x, instruction.points.get(i + 1).y, instruction.points.get(i + 2).x, instruction.points.get(i + 2).y);
                this.currentPoint.set(instruction.points.get(i + 2).x, instruction.points.get(i + 2).y);
                continue;
            }
            // All three relative pairs offset from the curve's start, since currentPoint moves
            // only afterwards: from (10,10), c 0 5 5 5 5 0 gives cubicTo(10,15, 15,15, 15,10) and
            // ends at (15,10).
            this.path.cubicTo(this.currentPoint.x + instruction.points.get(i).x, this.currentPoint.y + instruction.points.get(i).y, this.currentPoint.x + instruction.points.get(i + 1).x, this.currentPoint.y + instruction.points.get(i + 1).y, this.currentPoint.x + instruction.points.get(i + 2).x, this.currentPoint.y + instruction.points.get(i + 2).y);
            this.currentPoint.set(this.currentPoint.x + instruction.points.get(i + 2).x, this.currentPoint.y + instruction.points.get(i + 2).y);
        }
    }

    /**
     * Uses only the x of the first point, which the parser fills for h, and keeps the current y:
     * from (4,7), h 3 draws to (7,7) and H 20 to (20,7).
     */
    protected void applyHorizontalLineTo(Command instruction) {
        if (instruction.absolute) {
            this.path.lineTo(instruction.points.get(0).x, this.currentPoint.y);
            this.currentPoint.setX(instruction.points.get(0).x);
            return;
        }
        this.path.lineTo(instruction.points.get(0).x + this.currentPoint.x, this.currentPoint.y);
        this.currentPoint.setX(instruction.points.get(0).x + this.currentPoint.x);
    }

    /**
     * Each pair is one line; currentPoint moves before lineTo, so relative pairs chain: from
     * (0,0), l 5 0 0 5 draws to (5,0) and then (5,5).
     */
    protected void applyLineTo(Command instruction)
    {
        for (int i = 0; i < instruction.points.size(); i++) {
            if (instruction.absolute) {
                this.currentPoint.set(instruction.points.get(i).x, instruction.points.get(i).y);
            } else {
                this.currentPoint.set(this.currentPoint.x + instruction.points.get(i).x, this.currentPoint.y + instruction.points.get(i).y);
            }
            this.path.lineTo(this.currentPoint.x, this.currentPoint.y);
        }
    }

    /**
     * Only the first pair starts a contour and sets subpathStart. A relative first pair offsets
     * from currentPoint, which is (0,0) at the start of a pass, so a leading m 3 4 lands at (3,4)
     * like M.
     */
    protected void applyMoveTo(Command instruction)
    {
        for (int i = 0; i < instruction.points.size(); i++) {
            if (instruction.absolute) {
                this.currentPoint.set(instruction.points.get(i).x, instruction.points.get(i).y);
            } else {
                this.currentPoint.set(this.currentPoint.x + instruction.points.get(i).x, this.currentPoint.y + instruction.points.get(i).y);
            }
            // Pairs after the first are lines, as if they followed an l.
            if (i > 0) {
                this.path.lineTo(this.currentPoint.x, this.currentPoint.y);
                continue;
            }
            this.path.moveTo(this.currentPoint.x, this.currentPoint.y);
            this.subpathStart.set(this.currentPoint.x, this.currentPoint.y);
        }
    }

    protected void applySmoothCurveTo(Command instruction, Command prevInstruction)
    {
        // The first control point is the reflection of the previous curve's last control point
        float oppositeOfFirstControlX = currentPoint.x;
        float oppositeOfFirstControlY = currentPoint.y;
        // With no previous command, or one other than c or s, the first control point stays at
        // currentPoint.
        if (prevInstruction != null) {
            // The previous command's last curve is the one mirrored.
            int last = prevInstruction.points.size() - 1;
            if (prevInstruction.type.equals("c")) {
                if (!prevInstruction.absolute) {
                    // Relative points offset from that curve's start, recovered as currentPoint
                    // minus the end offset; the mirror is twice currentPoint minus the control
                    // point. Control offset (3,4), end offset (5,0) and currentPoint (5,0) give
                    // start (0,0), control (3,4) and mirror (7,-4).
                    oppositeOfFirstControlX = ((currentPoint.x - prevInstruction.points.get(last).x) + prevInstruction.points.get(last - 1).x) * -1 + currentPoint.x * 2;
                    oppositeOfFirstControlY = ((currentPoint.y - prevInstruction.points.get(last).y) + prevInstruction.points.get(last - 1).y) * -1 + currentPoint.y * 2;
                }
                else
                {
                    // Absolute points are used directly: last control (3,4) with currentPoint
                    // (5,0) mirrors to (7,-4).
                    oppositeOfFirstControlX = prevInstruction.points.get(last - 1).x * -1 + currentPoint.x * 2;
                    oppositeOfFirstControlY = prevInstruction.points.get(last - 1).y * -1 + currentPoint.y * 2;
                }
            } else if (prevInstruction.type.equals("s")) {
                // s stores pairs of control point and end, so last - 1 is again the control point
                // of its final curve and the same formulas apply.
                if (!prevInstruction.absolute) {
                    oppositeOfFirstControlX = ((currentPoint.x - prevInstruction.points.get(last).x) + prevInstruction.points.get(last - 1).x) * -1 + currentPoint.x * 2;
                    oppositeOfFirstControlY = ((currentPoint.y - prevInstruction.points.get(last).y) + prevInstruction.points.get(last - 1).y) * -1 + currentPoint.y * 2;
                }
                else
                {
                    oppositeOfFirstControlX = prevInstruction.points.get(last - 1).x * -1 + currentPoint.x * 2;
                    oppositeOfFirstControlY = prevInstruction.points.get(last - 1).y * -1 + currentPoint.y * 2;
                }
            }
        }
        // Each two pairs after the letter make one curve; from the second on, the control point
        // mirrored is this command's own from the curve before.
        for (int i = 0; i < instruction.points.size(); i += 2) {
            if (i > 0) {
                // Offsets i - 2 and i - 1 belong to this command's previous curve, whose start is
                // currentPoint minus the end offset, as with a relative predecessor.
                if (!instruction.absolute) {
                    oppositeOfFirstControlX = ((currentPoint.x - instruction.points.get(i - 1).x) + instruction.points.get(i - 2).x) * -1 + currentPoint.x * 2;
                    oppositeOfFirstControlY = ((currentPoint.y - instruction.points.get(i - 1).y) + instruction.points.get(i - 2).y) * -1 + currentPoint.y * 2;
                }
                else
                {
                    oppositeOfFirstControlX = instruction.points.get(i - 2).x * -1 + currentPoint.x * 2;
                    oppositeOfFirstControlY = instruction.points.get(i - 2).y * -1 + currentPoint.y * 2;
                }
            }
            // Points i and i + 1 are the second control point and the end; an odd point count
            // throws on i + 1.
            if (instruction.absolute) {
                this.path.cubicTo(oppositeOfFirstControlX, oppositeOfFirstControlY, instruction.points.get(i).x, instruction.points.get(i).y, instruction.points.get(i + 1).x, instruction.points.get(i + 1).y);
                this.currentPoint.set(instruction.points.get(i + 1).x, instruction.points.get(i + 1).y);
                continue;
            }
            this.path.cubicTo(oppositeOfFirstControlX, oppositeOfFirstControlY, this.currentPoint.x + instruction.points.get(i).x, this.currentPoint.y + instruction.points.get(i).y, this.currentPoint.x + instruction.points.get(i + 1).x, this.currentPoint.y + instruction.points.get(i + 1).y);
            this.currentPoint.set(this.currentPoint.x + instruction.points.get(i + 1).x, this.currentPoint.y + instruction.points.get(i + 1).y);
        }
    }

    /**
     * Mirrors the horizontal case using the y of the first point: from (4,7), v 3 draws to (4,10)
     * and V 2 to (4,2).
     */
    protected void applyVerticalLineTo(Command instruction)
    {
        if (instruction.absolute) {
            this.path.lineTo(this.currentPoint.x, instruction.points.get(0).y);
            this.currentPoint.setY(instruction.points.get(0).y);
            return;
        }
        this.path.lineTo(this.currentPoint.x, instruction.points.get(0).y + this.currentPoint.y);
        this.currentPoint.setY(instruction.points.get(0).y + this.currentPoint.y);
    }

    /**
     * A single path command: lowercase type letter, the absolute flag set by the parser, and its
     * coordinate pairs.
     */
    public static class Command {
        public boolean absolute;
        public String type;
        /**
         * For h the value sits in x and for v in y, the other coordinate being 0; other types hold
         * pairs in text order.
         */
        public List<Point2> points = new ArrayList<>();
    }

    /**
     * Mutable pair; currentPoint and subpathStart are changed in place, while rawPoints gets fresh
     * copies.
     */
    public static class Point2 {
        public float x;
        public float y;

        public Point2() {
        }

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void set(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
