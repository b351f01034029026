/*
 * Holds one example sentence with its paraphrase and audio, plus separate en and cn text fields.
 */
package com.weltavia.wheat.model;

/**
 * 例句
 */
public class DictionaryExampleListModel {
    private String example;
    private String example_paraphrase;
    private String example_mp3;
    /**
     * en and cn sit beside example and example_paraphrase with no link between them in this class,
     * so callers pick whichever the data filled.
     */
    private String en;
    private String cn;

    public String getExample() {
        return example;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public String getExample_paraphrase() {
        return example_paraphrase;
    }

    public void setExample_paraphrase(String example_paraphrase) {
        this.example_paraphrase = example_paraphrase;
    }

    public String getExample_mp3() {
        return example_mp3;
    }

    public void setExample_mp3(String example_mp3) {
        this.example_mp3 = example_mp3;
    }

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getCn() {
        return cn;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }
}
