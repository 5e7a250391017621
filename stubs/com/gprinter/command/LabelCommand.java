// Stand-in for the label printer SDK's label command builder (com.gprinter.command.LabelCommand;
// not served by any registry). Each call appends one TSC-style text command line, encoded in
// GB18030 so Chinese label text survives, e.g. "TEXT 60,206,\"TSS24.BF2\",0,1,1,\"text\"\r\n".
package com.gprinter.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class LabelCommand {

    public static final Charset CHARSET = Charset.forName("GB18030");

    public enum DIRECTION {
        FORWARD(0), BACKWARD(1);

        private final int value;

        DIRECTION(int value) {
            this.value = value;
        }
    }

    public enum MIRROR {
        NORMAL(0), MIRROR(1);

        private final int value;

        MIRROR(int value) {
            this.value = value;
        }
    }

    public enum EEC {
        LEVEL_L("L"), LEVEL_M("M"), LEVEL_Q("Q"), LEVEL_H("H");

        private final String value;

        EEC(String value) {
            this.value = value;
        }
    }

    public enum ROTATION {
        ROTATION_0(0), ROTATION_90(90), ROTATION_180(180), ROTATION_270(270);

        private final int value;

        ROTATION(int value) {
            this.value = value;
        }
    }

    public enum FONTTYPE {
        FONT_1("1"), FONT_2("2"), FONT_3("3"), SIMPLIFIED_CHINESE("TSS24.BF2"), TRADITIONAL_CHINESE("TST24.BF2");

        private final String value;

        FONTTYPE(String value) {
            this.value = value;
        }
    }

    public enum FONTMUL {
        MUL_1(1), MUL_2(2), MUL_3(3), MUL_4(4);

        private final int value;

        FONTMUL(int value) {
            this.value = value;
        }
    }

    public enum FOOT {
        F2(0), F5(1);

        private final int value;

        FOOT(int value) {
            this.value = value;
        }
    }

    private final Vector<Byte> command = new Vector<>();

    public void addSize(int width, int height) {
        addLine("SIZE " + width + " mm," + height + " mm");
    }

    public void addGap(int gap) {
        addLine("GAP " + gap + " mm,0 mm");
    }

    public void addDirection(DIRECTION direction, MIRROR mirror) {
        addLine("DIRECTION " + direction.value + "," + mirror.value);
    }

    public void addReference(int x, int y) {
        addLine("REFERENCE " + x + "," + y);
    }

    public void addTear(EscCommand.ENABLE enable) {
        addLine("SET TEAR " + (enable == EscCommand.ENABLE.ON ? "ON" : "OFF"));
    }

    public void addCls() {
        addLine("CLS");
    }

    public void addQRCode(int x, int y, EEC level, int cellWidth, ROTATION rotation, String content) {
        addLine("QRCODE " + x + "," + y + "," + level.value + "," + cellWidth + ",A," + rotation.value + ","
                + quote(content));
    }

    public void addText(int x, int y, FONTTYPE font, ROTATION rotation, FONTMUL xMul, FONTMUL yMul, String text) {
        addLine("TEXT " + x + "," + y + "," + quote(font.value) + "," + rotation.value + "," + xMul.value + ","
                + yMul.value + "," + quote(text));
    }

    public void addPrint(int sets, int copies) {
        addLine("PRINT " + sets + "," + copies);
    }

    public void addSound(int level, int interval) {
        addLine("SOUND " + level + "," + interval);
    }

    public void addCashdrwer(FOOT foot, int t1, int t2) {
        addLine("CASHDRAWER " + foot.value + "," + t1 + "," + t2);
    }

    public Vector<Byte> getCommand() {
        return command;
    }

    /**
     * Wraps text in double quotes; a quote inside the text is written as \["] and null as "".
     */
    private static String quote(String text) {
        String s = text == null ? "" : text.replace("\"", "\\[\"]");
        return "\"" + s + "\"";
    }

    private void addLine(String line) {
        byte[] bytes = (line + "\r\n").getBytes(CHARSET);
        for (byte b : bytes) {
            command.add(b);
        }
    }
}
