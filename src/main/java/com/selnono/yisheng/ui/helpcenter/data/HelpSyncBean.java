/*
 * Sync request body: BasePostBean fields plus two start times.
 */
package com.selnono.yisheng.ui.helpcenter.data;

import com.selnono.yisheng.net.bean.BasePostBean;

public class HelpSyncBean extends BasePostBean{
   public long begin_date;
    public long detail_begin_date;
}
