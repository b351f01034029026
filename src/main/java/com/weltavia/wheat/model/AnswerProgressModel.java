package com.weltavia.wheat.model;

/**
 * 答题进度 (旧接口), 字段与 AnswerProgressNewInterfaceModel 相同
 */
public class AnswerProgressModel extends AnswerProgressNewInterfaceModel {
}
