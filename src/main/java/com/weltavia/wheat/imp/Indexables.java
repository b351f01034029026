package com.weltavia.wheat.imp;

/**
 * Implementers define compareTo, which sets the order of any sorted collection of these items.
 */
public interface Indexables extends Comparable<Indexables>{
    /**
     * get the indexName
     * @return
     */
    String getIndexName();

    /**
     * get the Index
     * @return
     */
    String getIndex();

    /**
     * get the Code
     * @return
     */
    String getCityCode();

}
