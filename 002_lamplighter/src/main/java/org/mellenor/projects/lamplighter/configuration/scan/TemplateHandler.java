/*
 * Handles SAX callbacks. Each component element starts a new ComponentTemplate, and each entry
 * element inside it adds an EntryTemplate built from its attributes. The template is appended to
 * the list when its component closes, so getImportedTemplates returns components in document
 * order.
 */
package org.mellenor.projects.lamplighter.configuration.scan;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TemplateHandler extends DefaultHandler {
	List templateList;
	ComponentTemplate ct;
	EntryTemplate et;

	public TemplateHandler() {
		templateList = new ArrayList();
		ct = null;
		et = null;
	}

	public void startElement(String uri, String localName, String qname,
			Attributes attr) throws SAXException {

		if (qname.equals("component")) {
			System.out.println("Creating new template: "
					+ attr.getValue("name"));
			ct = new ComponentTemplate(attr.getValue("name"));
		}

		if (qname.equals("entry")) {
			et = new EntryTemplate();

			String comment = attr.getValue("comment");

			// A comment that is empty or the text "null" is left unset.
			if (comment != null && !comment.equals("") && !comment.equals("null"))
				et.setComment(attr.getValue("comment"));

			et.setName(attr.getValue("name"));
			et.setInitialAssignment(attr.getValue("default"));
			// Boolean.valueOf gives true only for "true" in any case, so a missing attribute means
			// false.
			et.setOptional(Boolean.valueOf(attr.getValue("optional")));
			et.setType(attr.getValue("type"));

			// The entry is added to the most recently opened component, so entry elements are
			// expected inside a component.
			ct.addTemplate(et);

		}

	}

	public void endElement(String uri, String localName, String qname)
			throws SAXException {
		if (qname.equals("component")) {
			templateList.add(ct);

			System.out.println("Component template added");
		}

	}

	public List getImportedTemplates() {
		return templateList;
	}

}
