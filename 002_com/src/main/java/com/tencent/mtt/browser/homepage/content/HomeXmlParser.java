/*
 * Turns a home-page XML stream into groups of cards with SAX. Each div starts a HomeSiteList, and
 * each a becomes a HomepageCard built from its id, href, rpt and img attributes and titled by its
 * text. An img child can set the card's icon id from an integer src. XmlHandler pairs start and
 * end tags on tagStack and adds a group to the returned list when it ends or a new div starts, if
 * it holds cards. An a whose id is "more" goes to moreLink instead, and in mode 2 each div's
 * closable attribute sets closable; getMoreLink and isClosable read both after parse.
 */
package com.tencent.mtt.browser.homepage.content;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.browser.homepage.HomeSiteList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class HomeXmlParser {

    /**
	 * 结构信息
	 */
	// xml中的每项信息.
	private static class Tag {
		String tagName;
		/**
		 * Set only for a elements; an img end tag writes its image id into the enclosing a's card
		 * through this field.
		 */
		HomepageCard item;
		/**
		 * Holds an img element's src parsed as an integer; stays null when src is missing or not a
		 * number.
		 */
		Object value;

		@Override
		public String toString() {
			return tagName;
		}
	}
	// xml解析处理器.
	private class XmlHandler extends DefaultHandler {
		// xml标签内容的临时缓存.
		private StringBuilder text = new StringBuilder();
		// 标签堆栈
		private Stack<Tag> tagStack = new Stack<Tag>();
		// 书签列表
		private ArrayList<HomeSiteList> items = null;
		// 书签当前的栏目
		private HomeSiteList currentItem = null;

		/**
		 * Groups are appended to the caller's list as they complete, so parse returns that same
		 * list, filled.
		 */
		public XmlHandler(ArrayList<HomeSiteList> items) {
			this.items = items;
		}

		// 创建新标签项.
		private Tag createTag(String localName, Attributes attributes) {
			Tag tag = new Tag();
			tag.tagName = localName;

			// div
			if ("div".equals(localName)) {
				// A div opened while a group is still open first adds that group, if it holds any
				// card, then starts a new one.
				if (currentItem != null && currentItem.hasItems()) {
					items.add(currentItem);
				}
				currentItem = new HomeSiteList();

				if (mode == MODE_NORMAL) {

				} else {
					// 读取closable属性
					if (attributes != null) {
						String tmp = attributes.getValue("closable");
						// A missing attribute gives null, so closable stays true; only "no" in any
						// case, e.g. "NO", sets false. Each div overwrites it, so the last div
						// read decides.
						closable = !"no".equalsIgnoreCase(tmp); 
					}
				}
			}
			// a标签
			else if ("a".equals(localName)) {
				tag.item = new HomepageCard();
				tag.item.guid = attributes.getValue("id"); 
				tag.item.url = attributes.getValue("href");
				tag.item.reportTag = attributes.getValue("rpt");
			}

			// Runs for every tag: on an a it reads the built-in icon id, on an img its src.
			readAttributes(tag, attributes);

			return tag;
		}

		// 提交标签结果.
		private void finishTag(Tag tag, String text) {

			final String tagName = tag.tagName;

			// 完成div
			if ("div".equals(tagName)) {
				// The group is kept only if it has cards. currentItem then becomes null, so a tags
				// met before the next div are dropped unless their id is "more".
				if (currentItem != null && currentItem.hasItems()) {
					items.add(currentItem);
				}
				currentItem = null;
			}
			// 完成a
			else if ("a".equals(tagName)) {
				if (tag.item != null) {
					final HomepageCard item = tag.item;
					// text is the buffer since the last start or end tag, or null when that is
					// empty. In <a>News<img src="3"/></a> the img start clears "News", so the
					// title ends up null.
					item.title = text;
					// 更多
					if ("more".equals(item.guid)) {
						// The more link is kept apart from the groups, and parse does not reset it
						// between calls.
						moreLink = item;
					}
					// 常规项
					else {
						if (currentItem != null) {
							currentItem.addItem(tag.item);
						}
					}
				}
			}
			// 完成img
			else if ("img".equals(tagName)) {
				// The img has already been popped, so peek gives its enclosing element; that
				// element's item is non-null only when it is an a.
				final Tag parent = tagStack.peek();
				if (parent.item != null && tag.value instanceof Integer) {
					parent.item.imageRes = (Integer) tag.value;
				}
			}
		}

		// 读取属性
		private void readAttributes(Tag curTag, Attributes attributes) {
			if (attributes != null) {
				// a标签, 附加图片图标信息(内置)
				if (curTag.item != null) {
					final HomepageCard item = curTag.item;

					// 内置图标.
					String img = attributes.getValue("img");
					if (img != null) {
						try {
							// A non-numeric value is ignored, and imageRes keeps its earlier
							// value, 0 by default.
							item.imageRes = Integer.parseInt(img);
						} catch (Exception ex) {
						}
					}
				}
				// img标签
				else if ("img".equals(curTag.tagName)) {
					String img = attributes.getValue("src");
					if (img != null) {
						try {
							curTag.value = Integer.parseInt(img);
						} catch (Exception ex) {
						}
					}
				}
			}

		}

		// 清空缓存字符.
		private void clearText(StringBuilder text) {
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			// SAX may deliver one run of text in several calls, so chunks are appended.
			text.append(ch, start, length);
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			Tag ret = null;

			// 检查eelement是否匹配
			if (tagStack.isEmpty()) {
				// These exceptions propagate out of reader.parse and so out of parse.
				throw new IllegalArgumentException("tag stack is empty");
			} else if (!localName.equals(tagStack.peek().tagName)) {
				throw new IllegalArgumentException("tag didn't match");
			} else {

				// 取出最后的标签项.
				ret = tagStack.pop();
				String content = null;
				if (text.length() > 0) {
					content = text.toString();
				}

				// 提交项
				finishTag(ret, content);

				// Clearing after each end tag keeps text between sibling elements out of the next
				// tag's content.
				clearText(text);
			}

		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			if (text.length() > 0) {
				clearText(text);
			}

			Tag cur = createTag(localName, attributes);
			tagStack.push(cur);

		}
	}

	// 清理Xml格式字符.
	public static String sanitize(String value) {
		if (StringUtils.isEmpty(value)) {
		    return null;
		}
        
        // Order matters: collapsing existing entities before escaping avoids double escaping.
        // Example: "a&amp;b&c" becomes "a&b&c", then "a&amp;b&amp;c". CR, LF and "!--" are then
        // removed.
        value = value.replaceAll("&amp;", "&");
        // &nbsp; becomes a plain space, since XML predefines only five entities and nbsp is not
        // one of them.
        value = value.replaceAll("&nbsp;", " ");
        value = value.replaceAll("&(?!(?:amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;");
        value = value.replaceAll("\r|\n|!--", "");
        return value;
	}
	
	// 处理模式(1: 正常模式, 2: 读取closable属性)	
	private static final int MODE_NORMAL = 1;
	/**
	 * Set by parse before each run; only 1 and 2 are accepted, and in 2 each div reads its
	 * closable attribute.
	 */
	int mode = MODE_NORMAL;

    /**
     * Defaults to true and changes only in mode 2.
     */
    boolean closable = true;
	
	/**
	 * 输出结果
	 */
	// 更多链接的内容.
	HomepageCard moreLink = null;
    
	/**
	 * HomeXmlParser 构造函数
	 * 
	 */
	public HomeXmlParser() {

	}


    public HomepageCard getMoreLink() {
        return moreLink;
    }


    // 分析xml文档.
    public  ArrayList<HomeSiteList> parse(InputStream is, int mode) throws Exception {
		if (mode == MODE_NORMAL || mode == 2) {
			this.mode = mode;
		} else {
			throw new Exception("Does not support!");
		}

        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setValidating(false);
        // The handler matches tags by localName, which parsers fill in only with namespaces on.
        factory.setNamespaceAware(true);
        final SAXParser parser = factory.newSAXParser();
        final XMLReader reader = parser.getXMLReader();
        // 不解析外部实体
        try {
            // If the reader lacks a feature, the exception is swallowed and parsing goes on with
            // the reader's defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
        }

        // 大书签列表
        final ArrayList<HomeSiteList> items = new ArrayList<HomeSiteList>();

        reader.setContentHandler(new XmlHandler(items));
        // Parsing is synchronous, so when this returns every completed div group is in items.
        reader.parse(new InputSource(is));

        return items;
    }

	// 是否可关闭
	public boolean isClosable() {
		return closable;
	}

}
