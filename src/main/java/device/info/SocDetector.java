/*
 * Classifies a chip or platform name into an integer vendor code stored in the shared static
 * socVendor. Checks run in a fixed order on the lowercased text, mostly by prefix. Several
 * branches also require a digit pattern and return without writing socVendor when it fails,
 * leaving any earlier value in place. Text matching no known prefix sets 0, and a null argument
 * throws on toLowerCase.
 */
package device.info;

import java.util.regex.Pattern;

public class SocDetector {
    /**
     * Written only by detectSocVendor; -1 means no classification has succeeded yet.
     */
    public static int socVendor = -1;

    public static void detectSocVendor(String text) {
        text = text.toLowerCase();
        // "sc7" or "sp7" anywhere in the text is tested before every prefix check, so such text is
        // judged in the last branch below.
        if (!text.contains("sc7") && !text.contains("sp7")) {
            if (!text.startsWith("ud7")) {
                // These plain prefixes give fixed codes with no pattern check: mt or mediatek
                // gives 1, rk gives 2, and qcom, msm, apq or lahaina gives 3.
                if (text.startsWith("mt") || text.startsWith("mediatek")) {
                    socVendor = 1;
                    return;
                } else if (text.startsWith("rk")) {
                    socVendor = 2;
                    return;
                } else if (text.startsWith("qcom") || text.startsWith("msm") || text.startsWith("apq") || text.startsWith("lahaina")) {
                    socVendor = 3;
                    return;
                } else if (!text.startsWith("sc") && !text.startsWith("sp")) {
                    if (text.startsWith("ums")) {
                        // find() searches anywhere, so "ums512" gives 4, while "umsx" returns and
                        // leaves socVendor unchanged.
                        if (!Pattern.compile("ums\\d{2,}").matcher(text).find()) {
                            return;
                        }

                        socVendor = 4;
                    } else {
                        // Any of these substrings, or an s5e prefix, gives 5 with no pattern
                        // check.
                        if (!text.contains("exynos") && !text.contains("smdk") && !text.contains("samsung") && !text.startsWith("s5e")) {
                            if (!text.startsWith("hi")) {
                                // A kirin prefix skips every remaining check and falls through to
                                // the assignment of 6 below, while a hi prefix must first match hi
                                // followed by digits.
                                if (!text.startsWith("kirin")) {
                                    if (text.startsWith("pxa")) {
                                        socVendor = 7;
                                        return;
                                    } else if (text.startsWith("amlogic")) {
                                        socVendor = 9;
                                        return;
                                    } else if (text.startsWith("sun")) {
                                        // sun needs digits right after it, so "sun50iw" gives 10
                                        // while "sunny" leaves socVendor as it was.
                                        if (!Pattern.compile("sun\\d+").matcher(text).find()) {
                                            return;
                                        }

                                        socVendor = 10;
                                        return;
                                    } else if (text.startsWith("omap4")) {
                                        socVendor = 11;
                                        return;
                                    } else if (!text.startsWith("song") && !text.equals("meri")) {
                                        if (text.startsWith("gs")) {
                                            // Only gs101 or gs201 in the text gives 15; any other
                                            // gs text returns with no change.
                                            if (!Pattern.compile("gs[12]01").matcher(text).find()) {
                                                return;
                                            }

                                            socVendor = 15;
                                            return;
                                        } else if (text.startsWith("rtd28")) {
                                            socVendor = 16;
                                            return;
                                        } else if (text.startsWith("jr510") || text.equals("jlq")) {
                                            socVendor = 17;
                                            return;
                                        } else {
                                            // Text that passed every check unmatched gets 0 here,
                                            // unlike the pattern failures above, which keep the
                                            // old value.
                                            socVendor = 0;
                                            return;
                                        }
                                    } else {
                                        socVendor = 12;
                                        return;
                                    }
                                }
                            } else if (!Pattern.compile("hi\\d+").matcher(text).find()) {
                                return;
                            }

                            socVendor = 6;
                        } else socVendor = 5;
                    }
                } else {
                    // Accepts sc or sp followed by at least two digits, or scx followed by digits.
                    if (!Pattern.compile("s[cp]\\d{2,}|scx\\d+").matcher(text).find()) {
                        return;
                    }

                    socVendor = 4;
                }
            } else {
                // ud7 needs at least two more digits, e.g. "ud710" gives 4.
                if (!Pattern.compile("ud7\\d{2,}").matcher(text).find()) {
                    return;
                }

                socVendor = 4;
            }
        } else {
            // Allows 7 or 8 after sc or sp, then at least two digits, so "sc7731" gives 4 while
            // "sc7x" leaves socVendor unchanged.
            if (!Pattern.compile("s[cp][78]\\d{2,}").matcher(text).find()) {
                return;
            }

            socVendor = 4;
        }
    }
}
