/*
 * Holds a creation time and a map of answers keyed by strings; unlike most beans here, it does not
 * extend BasePostBean.
 */
package com.selnono.yisheng.net.bean.saq;

import java.util.Map;

public class SaqAnswerBean {
        public long getCreate_time() {
      return create_time;
    }

    public void setCreate_time(long create_time) {
      this.create_time = create_time;
    }

    long create_time;  //创建时间
    /**
     * Null until set; the setter stores the caller's map reference as given, and the getter
     * returns that same map.
     */
    Map<String,String> answer_list; //问题答案列表

    public Map<String, String> getAnswer_list() {
      return answer_list;
    }

    public void setAnswer_list(Map<String, String> answer_list) {
      this.answer_list = answer_list;
    }
}
