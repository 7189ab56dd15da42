package com.zalvetec.sgonline.api.response;

/** A game of the time table: name, open and close time. */
public class KgGames {
    private String gmnm, gotym, gctym;
    /** "1" when the game is off today. */
    public String offToday;

    public String getGmnm() { return gmnm; }
    public String getGotym() { return gotym; }
    public String getGctym() { return gctym; }
}
