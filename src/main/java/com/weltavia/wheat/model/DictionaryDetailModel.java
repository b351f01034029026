/*
 * Holds one dictionary lookup result: the word, phonetic and audio fields, Chinese meanings,
 * pinyin entries, paraphrase and example lists, and synonym and antonym groups. The two flags
 * differ in form: is_chinese is a primitive boolean, while is_new_word is a String compared
 * against "1". Every list and nested object here stays null until set.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;
import java.util.ArrayList;
import java.util.List;

/**
 * 词典查询结果
 */
public class DictionaryDetailModel {
    private String id;
    private String word;
    /**
     * 查询的是中文时为 true
     */
    private boolean is_chinese;
    /**
     * "1" 已加入生词本
     */
    private String is_new_word;
    private String phonetic_us;
    private String phonetic_uk;
    private String mp3_us;
    private String mp3_uk;
    /**
     * 中文释义
     */
    private List<String> content;
    private ArrayList<PinyinModel> pinyin_list;
    private ArrayList<DictionaryParaphraseListModel> paraphrase_lists;
    private ArrayList<DictionaryExampleListModel> example_lists;
    @InstanceModel
    private SimilarModel synonym;
    @InstanceModel
    private SimilarModel antonym;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * Primitive, so an absent value reads as false; when parsed by the Gson from MyGsonBuilder,
     * "1", "true" or any non-zero number also becomes true.
     */
    public boolean getIs_chinese() {
        return is_chinese;
    }

    public void setIs_chinese(boolean is_chinese) {
        this.is_chinese = is_chinese;
    }

    /**
     * Compare with "1".equals(...) so a null value does not throw.
     */
    public String getIs_new_word() {
        return is_new_word;
    }

    public void setIs_new_word(String is_new_word) {
        this.is_new_word = is_new_word;
    }

    public String getPhonetic_us() {
        return phonetic_us;
    }

    public void setPhonetic_us(String phonetic_us) {
        this.phonetic_us = phonetic_us;
    }

    public String getPhonetic_uk() {
        return phonetic_uk;
    }

    public void setPhonetic_uk(String phonetic_uk) {
        this.phonetic_uk = phonetic_uk;
    }

    /**
     * Each of the us and uk fields may be null on its own; nothing here requires both members of a
     * pair to be set.
     */
    public String getMp3_us() {
        return mp3_us;
    }

    public void setMp3_us(String mp3_us) {
        this.mp3_us = mp3_us;
    }

    public String getMp3_uk() {
        return mp3_uk;
    }

    public void setMp3_uk(String mp3_uk) {
        this.mp3_uk = mp3_uk;
    }

    /**
     * Declared as List while the other lists are ArrayList, so any List implementation can be
     * stored here.
     */
    public List<String> getContent() {
        return content;
    }

    public void setContent(List<String> content) {
        this.content = content;
    }

    public ArrayList<PinyinModel> getPinyin_list() {
        return pinyin_list;
    }

    public void setPinyin_list(ArrayList<PinyinModel> pinyin_list) {
        this.pinyin_list = pinyin_list;
    }

    public ArrayList<DictionaryParaphraseListModel> getParaphrase_lists() {
        return paraphrase_lists;
    }

    public void setParaphrase_lists(ArrayList<DictionaryParaphraseListModel> paraphrase_lists) {
        this.paraphrase_lists = paraphrase_lists;
    }

    public ArrayList<DictionaryExampleListModel> getExample_lists() {
        return example_lists;
    }

    public void setExample_lists(ArrayList<DictionaryExampleListModel> example_lists) {
        this.example_lists = example_lists;
    }

    public SimilarModel getSynonym() {
        return synonym;
    }

    public void setSynonym(SimilarModel synonym) {
        this.synonym = synonym;
    }

    public SimilarModel getAntonym() {
        return antonym;
    }

    public void setAntonym(SimilarModel antonym) {
        this.antonym = antonym;
    }
}
