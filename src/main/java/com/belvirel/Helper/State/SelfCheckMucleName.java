/*
 * Holds the muscle names shown for each body region, filled in one of three languages when the
 * object is built. The constructor compares a language code and fills all five public arrays from
 * the matching branch: Korean, Japanese, or English for every other code. Callers read the arrays
 * directly. Every branch keeps the same lengths (5, 3, 6, 3 and 2) and the same order, so an index
 * names the same muscle in any language.
 */
package com.belvirel.Helper.State;

import java.util.Locale;

public class SelfCheckMucleName {
    public String[] head;
    public String[] weist;
    public String[] pelvis;
    public String[] upper_calf;
    public String[] bottom_calf;

    /**
     * The argument must be a bare language code such as the one `Locale.getLanguage()` returns. A
     * full tag like "ko_KR" matches neither check and falls to English. A null argument throws
     * `NullPointerException` from `equals`.
     */
    public SelfCheckMucleName(String local) {

        if (local.equals(Locale.KOREA.getLanguage())) {
            bottom_calf = new String[]{
                    "비골근", "전경골근", "비복근", "가자미근", "발골간근"
            };
            upper_calf = new String[]{
                    "내측광근", "외측광근", "대퇴직근"
            };
            pelvis = new String[]{
                    "요방형근", "장요근", "대둔근", "중둔근", "소둔근", "슬근(햄스트링)"
            };
            weist = new String[]{
                    "능형근", "척주기립근(흉장늑근)", "광배근"
            };
            head = new String[]{
                    "승모근", "견갑거근"
            };
        } else if (local.equals(Locale.JAPAN.getLanguage())) {
            bottom_calf = new String[]{
                    "腓骨筋", "前頸骨筋", "腓腹筋", "ヒラメ筋", "背側骨間筋"
            };
            upper_calf = new String[]{
                    "内側広筋", "外側広筋", "大腿直筋"
            };
            pelvis = new String[]{
                    "腰方形筋", "腸腰筋", "大臀筋", "中臀筋", "小臀筋", "膝腱 (ハムストリング)"
            };
            weist = new String[]{
                    "菱形筋", "脊椎起立筋", "広背筋"
            };
            head = new String[]{
                    "僧帽筋", "肩甲挙筋"
            };
        } else {
            // This fallback also covers every language other than Korean and Japanese, so the
            // arrays are never left null after construction.
            bottom_calf = new String[]{
                    "Peroneal Tendon", "Tibialis Anterior", "Gastrocnemius", "Soleus", "Musculi Interossei"
            };
            upper_calf = new String[]{
                    "Vastus Medialis Obliquus", "Vastus Lateralis", "Rectus Femoris"
            };
            pelvis = new String[]{
                    "Quadratus Lumborum", "Iliopsoas", "Gluteus Maximus", "Gluteus Medius", "Gluteus Minimus", "Hamstring"
            };
            weist = new String[]{
                    "Rhomboid", "Spinal erector", "Latissimus dorsi"
            };
            head = new String[]{
                    "Trapezius", "Levator scapula"
            };
        }
    }
}
