/*
 * Groups a PkQuestionInfoModel and a PkProgressModel, both package-private and marked with
 * InstanceModel, reachable from other packages only through getters and setters that return or
 * replace the references.
 */
package com.weltavia.wheat.model;

import com.weltavia.wheat.data.InstanceModel;

/**
 * PK 默认数据
 */

public class PkDefaultAnswerModel {
    @InstanceModel
    PkQuestionInfoModel question_info;
    @InstanceModel
    PkProgressModel progress;


    public PkProgressModel getProgress() {
        return progress;
    }

    public void setProgress(PkProgressModel progress) {
        this.progress = progress;
    }

    public PkQuestionInfoModel getQuestion_info() {
        return question_info;
    }

    public void setQuestion_info(PkQuestionInfoModel question_info) {
        this.question_info = question_info;
    }
}
