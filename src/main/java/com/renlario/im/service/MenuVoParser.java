/*
 * Reads a menu definition from an XML stream into MenuVo objects, then turns those objects into
 * display rows or launch intents. getMenus must run first, since the other methods take its list.
 * They either map each entry's icon name to a drawable resource id or build an explicit Intent
 * whose class is the entry's action. Every resource lookup and component uses the fixed package
 * name held in PackageName.
 */
package com.renlario.im.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Xml;

import com.renlario.im.app.vo.MenuVo;
import com.renlario.im.vo.InfomationInfoVo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 菜单解析
 */
public class MenuVoParser {
	private static final String MENU = "menu";
	private static final String ICON = "icon";
	private static final String ID = "id";
	private static final String ACTION = "action";
	public static final String PackageName = "com.renlario.im";

	/**
	 * 解析xml 返回集合
	 * 
	 * @param instream
	 * @return
	 * @throws Exception
	 */
	public static List<MenuVo> getMenus(InputStream instream) throws Exception {

		// Stays null until the parser reports START_DOCUMENT, which is the first event of a fresh
		// parser, so the list exists before any menu tag is added to it.
		List<MenuVo> menus = null;
		MenuVo currentVo = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(instream, "UTF-8");
		int evenType = parser.getEventType();
		while (evenType != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			switch (evenType) {
			case XmlPullParser.START_TAG:
				if (MENU.equals(tagName)) {
					currentVo = new MenuVo();
					// The first attribute of a menu tag, whatever its name, is read as the integer
					// index; a non-numeric value throws NumberFormatException out of getMenus.
					if (parser.getAttributeCount() > 0) {
						currentVo.setIndex(Integer.parseInt(parser.getAttributeValue(0)));
					}
					menus.add(currentVo);
				}
				// Child tags outside a menu element are ignored, because currentVo is cleared at
				// every menu end tag.
				if (currentVo == null)
					break;
				if (ID.equals(tagName)) {
					// nextText leaves the parser on the child's end tag, so the next() at the
					// bottom of the loop moves past it.
					currentVo.setId(new String(parser.nextText()));
				} else if (ICON.equals(tagName)) {
					currentVo.setIcon(new String(parser.nextText()));
				} else if ("name".equals(tagName)) {
					currentVo.setName(new String(parser.nextText()));
				} else if (ACTION.equals(tagName)) {
					currentVo.setAction(new String(parser.nextText()));
				}
				break;
			case XmlPullParser.END_TAG:
				if (MENU.equals(tagName))
					currentVo = null;
				break;
			case XmlPullParser.START_DOCUMENT:
				menus = new ArrayList<MenuVo>();
				break;
			}
			evenType = parser.next();
		}
		return menus;
	}

	public static MenuVo getItemForList(int position, List<MenuVo> menus) {
		int len = menus.size();
		// Positions past the end fall back to the last entry; with three menus, position 5 returns
		// index 2.
		if (len <= position)
			position = len - 1;
		return menus.get(position);
	}

	/**
	 * 将菜单转换为信息列表
	 */
	public static List<InfomationInfoVo> menusToInfos(Context context, List<MenuVo> menus) {
		Resources rs = context.getResources();
		List<InfomationInfoVo> iiivs = new ArrayList<InfomationInfoVo>();
		for (MenuVo menuVo : menus) {
			InfomationInfoVo iiv = new InfomationInfoVo();
			iiv.setTypeDesc("");
			iiv.setTypeName(menuVo.getName());
			// getIdentifier returns 0 when no drawable with that name exists in the package.
			iiv.setTypeIcon(rs.getIdentifier(menuVo.getIcon(), "drawable", PackageName));
			iiv.setTypeId(menuVo.getId());
			iiivs.add(iiv);
		}
		return iiivs;
	}

	public static Intent getIntentForList(int position, List<MenuVo> menus) {
		MenuVo menu1 = getItemForList(position, menus);
		Intent intent = new Intent();
		// The menu action is taken as a class name inside the com.renlario.im package.
		intent.setComponent(new ComponentName(PackageName, menu1.getAction()));
		return intent;
	}

	/**
	 * Same as the list form, but it takes the entry directly and does no position clamping.
	 */
	public static Intent getIntentForList(int position, MenuVo menu) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(PackageName, menu.getAction()));
		return intent;
	}

}
