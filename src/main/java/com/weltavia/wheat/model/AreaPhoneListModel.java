/*
 * Describes a country or region with its dialling code, and supplies the name, index letter and
 * sort order that an indexed list needs through Indexables. Every display value depends on lang:
 * "2" selects the Chinese name and pinyin, anything else the English name, and each falls back to
 * the other language when missing. compareTo groups entries by index letter with "#" last, then by
 * name.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.imp.Indexables;

import java.util.Locale;

/**
 * 国家/地区及其电话区号, 读自本地数据库 t_area.
 * lang 是读取时的语言设置: "2" 显示中文名并按拼音索引, 其它显示英文名并按英文名索引.
 */
public class AreaPhoneListModel implements Indexables {
    private int id;
    private String cn_name;
    private String en_name;
    private int phone_code;
    private String domain_code;
    /**
     * 与北京时间的时差
     */
    private int mistiming;
    private String pinyin;
    private String lang;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCn_name() {
        return cn_name;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public int getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(int phone_code) {
        this.phone_code = phone_code;
    }

    public String getDomain_code() {
        return domain_code;
    }

    public void setDomain_code(String domain_code) {
        this.domain_code = domain_code;
    }

    public int getMistiming() {
        return mistiming;
    }

    public void setMistiming(int mistiming) {
        this.mistiming = mistiming;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Any lang other than "2", including null, counts as English.
     */
    private boolean isChinese() {
        return "2".equals(lang);
    }

    /**
     * 按当前语言返回国家/地区名称, 没有时用另一种语言的名称
     */
    public String getCountry_name() {
        // Example: lang "2" with an empty cn_name and en_name "Japan" returns "Japan"; with both
        // names missing it returns "", never null.
        String name = isChinese() ? cn_name : en_name;
        if (name == null || name.isEmpty()) {
            name = isChinese() ? en_name : cn_name;
        }
        return name == null ? "" : name;
    }

    @Override
    public String getIndexName() {
        return getCountry_name();
    }

    /**
     * 索引字母: 中文按拼音首字母, 英文按英文名首字母, 都转成大写; 不是字母的用 "#"
     */
    @Override
    public String getIndex() {
        // The fallback pairs pinyin with en_name, e.g. Chinese lang with a blank pinyin uses
        // en_name "Japan" and yields "J".
        String source = isChinese() ? pinyin : en_name;
        if (source == null || source.trim().isEmpty()) {
            source = isChinese() ? en_name : pinyin;
        }
        if (source == null || source.trim().isEmpty()) {
            return "#";
        }
        // Only ASCII letters qualify: " japan" trims to "J", while a first character that is a
        // digit, an accented letter or a Chinese character gives "#".
        char first = source.trim().charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return String.valueOf(first).toUpperCase(Locale.ENGLISH);
        }
        return "#";
    }

    @Override
    public String getCityCode() {
        // phone_code 86 gives "+86"; an unset code shows as "+0".
        return "+" + phone_code;
    }

    @Override
    public int compareTo(Indexables another) {
        // Both indexes come from getIndex, so each is a single uppercase letter or "#", and
        // distinct letters order A to Z.
        String index = getIndex();
        String otherIndex = another.getIndex();
        // "#" 排在字母后面
        if (index.equals(otherIndex)) {
            // Ties on the letter compare names with String.compareTo, which is case-sensitive and
            // orders by UTF-16 code units, not by a locale collation.
            return getIndexName().compareTo(another.getIndexName());
        }
        if ("#".equals(index)) {
            return 1;
        }
        if ("#".equals(otherIndex)) {
            return -1;
        }
        return index.compareTo(otherIndex);
    }
}
