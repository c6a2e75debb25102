/*
 * Turns a push message's markup fragment into trees of PContent objects. parseXml wraps the
 * fragment in a root element, parses it with a DOM builder, and hands each p element to parseNode.
 * parseNode recursively maps p, txt and star elements to PContentList, PContentLayout and
 * PushStarNode, copying each element's text and attributes. Progress is printed to standard output
 * along the way.
 */
package com.tencent.mtt.browser.push;

import com.tencent.mtt.browser.push.message.PContent;
import com.tencent.mtt.browser.push.message.PContentLayout;
import com.tencent.mtt.browser.push.message.PContentList;
import com.tencent.mtt.browser.push.message.PushStarNode;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlPushParser
{
	/**
	 * Unrecognised element names give null, as do non-text nodes such as comments, whose names
	 * start with '#'. When such a node is a child, the parent's loop still passes that null to
	 * addChild. Text children are skipped in the loop; an element's own text comes only from
	 * getNodeText.
	 */
	private static PContent parseNode(Node node)
	{
		PContent pContent = null;
		String strTag = node.getNodeName();
		System.out.println("[getNodeInfo] node Name:" + strTag);
		if (strTag != null)
		{
			if (strTag.equals("p"))
			{
				pContent = new PContentList();
			}
			else if (strTag.equals("txt"))
			{
				pContent = new PContentLayout();
			}
			else if (strTag.equals("star"))
			{
				pContent = new PushStarNode();
			}
			else
			{
				return pContent;
			}

			if (pContent != null)
			{
				pContent.setTag(strTag);
				pContent.title = getNodeText(node);
				System.out.println("[getNodeInfo] node Value:" + getNodeText(node));
				NamedNodeMap nodeMap = node.getAttributes();
				if (nodeMap != null)
				{
					System.out.println("[getNodeInfo] attributes length:" + nodeMap.getLength());
					for (int j = 0; j < nodeMap.getLength(); j++)
					{
						System.out.println("[getNodeInfo] node attributes " + j + " name:" + nodeMap.item(j).getNodeName() + ", value:"
								+ nodeMap.item(j).getNodeValue());
						pContent.putExtra(nodeMap.item(j).getNodeName(), nodeMap.item(j).getNodeValue());
					}
				}

				NodeList nodeList = node.getChildNodes();
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					Node nd = nodeList.item(i);
					if (nd.getNodeType() == Node.TEXT_NODE)
					{
						continue;
					}
					PContent pNodeParam = parseNode(nd);
					pContent.addChild(pNodeParam);

				}

			}
		}
		return pContent;
	}

	public static List<PContent> parseXml(String strContent) throws Exception
	{
		// Wrapping the fragment in a root element lets several sibling p elements form one
		// well-formed document. The declared GBK encoding matches the getBytes("GBK") call below.
		String strRoot = "<?xml version=\"1.0\" encoding=\"GBK\"?>" + "<root>";
		strRoot += strContent;
		strRoot += "</root>";

		System.out.println("[parse] strContent:" + strContent);

		NodeList nodes = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Each feature is requested separately, so a parser lacking one still applies the
			// others; together they turn off external entities and external DTD loading.
			setFeatureIfSupported(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(strRoot.getBytes("GBK")));
			// getElementsByTagName searches the whole tree in document order, so a p nested inside
			// another p is returned both as a child of its parent and as its own list entry.
			nodes = doc.getElementsByTagName("p");
		}
		catch (Exception ex)
		{
			// Null is returned for any parse failure here and, further down, for a document with
			// no p elements.
			return null;
		}
		int len = 0;
		if (nodes == null)
		{
			return null;
		}
		else
		{
			len = nodes.getLength();
		}

		List<PContent> pList = null;
		if (len <= 0)
		{
			return null;
		}

		// An exception while building leaves pList holding only the entries added before it.
		try
		{
			pList = new ArrayList<PContent>();
			for (int i = 0; i < nodes.getLength(); i++)
			{
				pList.add(parseNode(nodes.item(i)));
			}

		}
		catch (Exception e)
		{
		}

		return pList;
	}

	private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value)
	{
		try
		{
			factory.setFeature(feature, value);
		}
		catch (Exception ignore)
		{
		}
	}

	/**
	 * Returns text only when the element has exactly one child and that child is a text node. For
	 * example, <txt>Hi</txt> gives "Hi", while <p>Hi<txt/></p> and an empty element give null.
	 */
	private static String getNodeText(Node node)
	{
		if (node == null)
		{
			return null;
		}
		NodeList nl = node.getChildNodes();
		if (nl.getLength() == 1)
		{
			Node txt = nl.item(0);
			if (txt != null && !txt.hasChildNodes() && txt.getNodeType() == Node.TEXT_NODE)
			{
				return txt.getNodeValue();
			}
		}
		return null;
	}
}
