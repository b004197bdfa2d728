/*
 * Picks doctor entries out of the application's group list. Both methods keep only items with
 * type_id 2, a nonzero friend_id and status 0, and collect each item's docPerson. The overload
 * also requires friend_id to be in the given id list.
 */
package com.selnono.yisheng.utils;

import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;

import java.util.ArrayList;
import java.util.List;

public class GroupUtils {
	
	public static List<DocPerson> getDocList(){
		List<MDGroups> allitem = MDApplication.getInstance().getGropList();
		List<DocPerson> dplist = new ArrayList<>();
		DocPerson dpPerson;
		for (MDGroups gp : allitem) {
			if (gp.status == 2||gp.type_id!=2||gp.friend_id==0||gp.status!=0){
				continue;
			}
			dpPerson = gp.docPerson;
			dplist.add(dpPerson);
		}
		return dplist;
	}	
	
	public static List<DocPerson> getDocList(List<Integer> listdoc){
		List<MDGroups> allitem = MDApplication.getInstance().getGropList();
		List<DocPerson> dplist = new ArrayList<>();
		DocPerson dpPerson;
		for (MDGroups gp : allitem) {
			if (gp.status == 2||gp.type_id!=2||gp.friend_id==0||gp.status!=0){
				continue;
			}
			// friend_id is autoboxed and compared by value through Integer.equals, with a linear
			// scan of listdoc for each group item.
			if(listdoc.contains(gp.friend_id)){
				dpPerson = gp.docPerson;
				dplist.add(dpPerson);
			}
		}
		return dplist;
	}
	
}
