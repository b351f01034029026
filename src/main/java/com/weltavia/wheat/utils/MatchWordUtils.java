/*
 * Compares English words loosely, allowing for a trailing "s" plural. isSpecialWord cuts the word
 * back to its last ASCII letter and matches it against the key, ignoring case.
 */
package com.weltavia.wheat.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MatchWordUtils {
	
	/**
	 * 获取字符串结尾最后一个字符的下标（去除符号,数字，空格等）
	 */
	public static int getWordLastPoint(String str){
		int last_char=0;
		Pattern p = Pattern.compile("[a-zA-Z]");
		for(int i=str.length()-1;i>=0;i--){
			String matchString = ""+str.charAt(i);
			Matcher m = p.matcher(matchString);
			if(m.matches()){ 
				last_char=i+1;
				break;
			}
		}
		// This is an end index, not the letter's own index, so "cat," gives 3 and "123" gives 0.
		return last_char;
	}
	/**
	 * word为首词 ，供匹配的词组,key是和word有匹配关系的单词，比如将word变成了复数
	 */
	public static boolean isSpecialWord(String word,String key){
		boolean flagMatch=false;
		
		String papa_origin=word.substring(0,MatchWordUtils.getWordLastPoint(word));
		
		// For word "Apples." the prefix is "Apples", so the key "apple" matches through the
		// key-plus-s branch.
		if(key.toUpperCase().equals(papa_origin.toUpperCase())||key.toUpperCase().equals((papa_origin+"s").toUpperCase())){
			flagMatch=true;
		}else if((key+"s").toUpperCase().equals(papa_origin.toUpperCase())){
			flagMatch=true;
		}
		return flagMatch;
	}
}
