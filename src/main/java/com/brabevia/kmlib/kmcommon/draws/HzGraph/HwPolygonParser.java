/*
 * Turns a polygon description string into an android Path whose coordinates are multiplied by
 * ratio. The first non-space character picks the format. A digit means space-separated "x,y" pairs
 * joined by straight lines into a closed shape. Anything else goes to the injected
 * PathStringParser, and the resulting commands are scaled and rendered to a Path by the injected
 * SvgPathRenderer. Every SVG-format call resets the shared parser's input.
 */
package com.brabevia.kmlib.kmcommon.draws.HzGraph;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import app.svg.PathStringParser;
import app.svg.SvgPathRenderer;

class HwPolygonParser {

    protected PathStringParser mparser;
    protected SvgPathRenderer mdrawer;

    public HwPolygonParser(PathStringParser parser, SvgPathRenderer drawer) {
        super();
        mparser = parser;
        mdrawer = drawer;
    }

    public Path parsePolygonStr(String polygonStr, double ratio) {
        Path p;

        // Leading spaces are removed one at a time; an empty or all-space string makes charAt(0)
        // throw StringIndexOutOfBoundsException.
        while(polygonStr.charAt(0) == ' ') { //过滤前面的空格
            polygonStr = polygonStr.substring(1);
        }

        char ch = polygonStr.charAt(0);
        p = new Path();

        if(ch >= '0' && ch <= '9') //检测到数字
        {
            // Splitting on space runs and dropping blank pieces yields one token per vertex, e.g.
            // "10,20 30,40" with ratio 0.5 gives moveTo(5,10) then lineTo(15,20).
            String[] strarray = polygonStr.split("[ ]+");
            List<String> points = new ArrayList<String>();
            for(String cmd:strarray) {
                String str = cmd.trim();
                if(!str.equals(""))
                    points.add(str);
            }

            for(int m=0; m<points.size(); m++) {
                String xystr = points.get(m);
                strarray = xystr.split(",");
                // Each token must hold a comma with a number on both sides, otherwise indexing or
                // parseFloat throws.
                float x = Float.parseFloat(strarray[0].trim());
                float y = Float.parseFloat(strarray[1].trim());
                x *= ratio;
                y *= ratio;
                if(m == 0) {
                    p.moveTo(x, y);
                }
                else {
                    p.lineTo(x, y);
                }
            }

            // Closing adds the edge from the last vertex back to the first.
            p.close(); //闭合
            return p;
        }
        else { //svg字符串
            mparser.setInput(polygonStr);

            List<SvgPathRenderer.Command> cmds = new ArrayList<SvgPathRenderer.Command>();
            SvgPathRenderer.Command cmd;
            while((cmd = mparser.parseNext()) != null) {
                cmds.add(cmd);
            }

            for(SvgPathRenderer.Command c:cmds) {
                for(SvgPathRenderer.Point2 pt:c.points) {
                    // Points are scaled in place on the parsed command objects before rendering.
                    pt.x = (float)(pt.x*ratio);
                    pt.y = (float)(pt.y*ratio);
                }
            }

            // set copies the renderer's path into p.
            p.set(mdrawer.toPath(cmds));

            return p;
        }
    }
}
