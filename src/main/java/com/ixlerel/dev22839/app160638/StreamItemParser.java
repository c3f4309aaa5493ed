package com.ixlerel.dev22839.app160638;

/**
 * Reads a SHOUTcast v1 status page (7.html). Its body is one line:
 * currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle
 * (the song title may itself hold commas).
 */
final class StreamItemParser {

    private StreamItemParser() {
    }

    /** Returns null when the page is not such a line. */
    static StreamInfo parse(String page) {
        String[] parts = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (parts.length < 7)
            return null;
        int[] numbers = new int[6];
        try {
            for (int i = 0; i < 6; i++)
                numbers[i] = Integer.parseInt(parts[i].trim());
        } catch (NumberFormatException e) {
            return null;
        }
        return new StreamInfo(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4],
                numbers[5], parts[6].trim());
    }
}
