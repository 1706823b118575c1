package com.drarenor.dwapiplatform.devtool.util;

public class DevToolLog {

    public static final String ANSI_RESET = "\u001B[0m";

    // Foreground color
    public static final String ANSI_BLACK = "\u001B[30m";
    public static final String ANSI_RED = "\u001B[31m";
    public static final String ANSI_GREEN = "\u001B[32m";
    public static final String ANSI_YELLOW = "\u001B[33m";
    public static final String ANSI_BLUE = "\u001B[34m";
    public static final String ANSI_PURPLE = "\u001B[35m";
    public static final String ANSI_CYAN = "\u001B[36m";
    public static final String ANSI_WHITE = "\u001B[37m";
    public static final String ANSI_BrightBlack = "\u001B[30;1m";
    public static final String ANSI_BrightRed = "\u001B[31;1m";
    public static final String ANSI_BrightGreen = "\u001B[32;1m";
    public static final String ANSI_BrightYellow = "\u001B[33;1m";
    public static final String ANSI_BrightBlue = "\u001B[34;1m";
    public static final String ANSI_BrightMagenta = "\u001B[35;1m";
    public static final String ANSI_BrightCyan = "\u001B[36;1m";
    public static final String ANSI_BrightWhite = "\u001B[37;1m";

    // Background color
    public static final String ANSI_Background_White = "\u001B[47m";
    public static final String ANSI_BACKGROUND_BRIGHT_WHITE = "\u001B[47;1m";
    public static final String ANSI_Background_Red = "\u001B[41m";

    //Get colormode from vm option
    public static String colorMode = System.getProperty("colorMode");

    public static boolean isColorOff() {
        return "off".equalsIgnoreCase(colorMode);
    }

    public static boolean isIDE() {
        return "ide".equalsIgnoreCase(colorMode);
    }
    /**
     * True when colorMode is unset or is any value other than off or ide, in any letter case.
     */
    public static boolean needColorPlugin(){
        return !isColorOff() && !isIDE();
    }

    /**
     * Color text with ANSI code
     * @param text text to color
     * @param ansi_color_code ANSI Code
     * @return colored Text
     */
    public static String color(String text, String ansi_color_code){
        // Only "off" suppresses the codes; in ide mode they are still emitted.
        if(isColorOff())
            return text;
        return String.format("%s%s%s",ansi_color_code,text,ANSI_RESET);
    }


    /**
     * log text with new line
     * @param text text to log
     */
    public static void log(Object text) {
        log(0,text);
    }
    public static void log(int mark,Object text) {
        log(mark,text,true);
    }

    /**
     * log text with indent and option for new line
     * @param mark indent level
     * @param text text to log
     * @param newline add new line at the end
     */
    public static void log(int mark, Object text,boolean newline) {
        String indentTab = "";
        if (mark > 0) {
            // new char[mark] holds '\0' characters, and each one becomes a tab. Example: mark 2
            // gives two tabs then ">". A mark of 0 or below gives no indent.
            indentTab = new String(new char[mark]).replace("\0", "	") + ">"; // create tab with given number and append arrow sign
        }
        String log = String.format("%s%s",indentTab,text);
        if(newline){
            System.out.println(log);
        }else{
            System.out.print(log);
        }

    }

    /**
     * log text in yellow with a warning prefix
     * @param text text to log
     */
    public static void warn(Object text) {
        warn(0,text);
    }
    public static void warn(int mark, Object text) {
        // The yellow codes are added here directly rather than through color(), so colorMode is
        // not consulted.
        text = String.format("%sWarning! %s%s",ANSI_YELLOW,text,ANSI_RESET);
        log(mark, text);
    }

    /**
     * log text in red with an error prefix
     * @param text text to log
     */
    public static void error(Object text) {
        error(0,text);
    }
    public static void error(int mark, Object text) {
        text = String.format("%s*Error* %s%s",ANSI_RED,text,ANSI_RESET);
        log(mark, text);
    }

    /**
     * clear screen and print Banner
     * @param version tool version
     */
    public static void clearAndPrintBanner(String version) {

        clearScreen();

        // With color off these are empty strings, so the banner prints plain.
        String titleColor = isColorOff()?"":(ANSI_BACKGROUND_BRIGHT_WHITE + ANSI_BrightBlue);
        String subTitleColor = isColorOff()?"":(ANSI_BrightBlack);
        String resetCode = isColorOff()?"":ANSI_RESET;
        // Only the first line carries the title codes. The terminal keeps that color for the
        // following lines until the reset is printed.
        log(titleColor + "  ___                  _                        _____            _ ");
        log(" |   \\  ___ __ _  ___ | | ___  _ __  ___  _ _  |_   _| ___  ___ | |");
        log(" | |) |/ -_)\\ V // -_)| |/ _ \\| '_ \\/ -_)| '_|   | |  / _ \\/ _ \\| |");
        log(" |___/ \\___| \\_/ \\___||_|\\___/| .__/\\___||_|     |_|  \\___/\\___/|_|");
        log(subTitleColor + String.format("	歡迎使用DAP微服務平台開發工具(版本%s)", version));
        // Ends the banner colors so later output is not tinted; with color off this prints an
        // empty line.
        log(resetCode);
    }

    /**
     * clear contents on screen
     */
    public static void clearScreen() {
        try {
            final String os = System.getProperty("os.name");
            // cls is a cmd builtin, so it runs through cmd /c. inheritIO makes the clear act on
            // this console, and waitFor keeps the banner from printing before the screen is
            // cleared.
            if (os.contains("Windows")) {
                new ProcessBuilder("cmd", "/c", "cls")
                        .inheritIO()
                        .start()
                        .waitFor();
                log("");
            } else {
                new ProcessBuilder("clear")
                        .inheritIO()
                        .start()
                        .waitFor();
            }
        } catch (final Exception e) {
        }
    }
}
