/*
 * Builds, patches and saves an XML file that maps each frame index to its photo slots and points
 * at a template's shape.zallato file, and it also unpacks template zip archives. writeQutuXml
 * creates the file from a Qutu. updateFrame and updateFrames parse that file, set photo path
 * attributes to user files looked up by image digest, and write the whole document back through
 * writeDocument. The update methods rely on the layout that writeQutuXml produces: a root element,
 * galerie elements with id attributes that hold photo elements with id attributes, and a swf
 * element. Checked parser, transformer and I/O errors are printed or logged, not thrown.
 */
package com.zallato.gallery.service;

import com.zallato.gallery.entity.media.PhotoMetadata;
import com.zallato.gallery.entity.qutu.Describe;
import com.zallato.gallery.entity.qutu.Frame;
import com.zallato.gallery.entity.qutu.Galerie;
import com.zallato.gallery.entity.qutu.Qutu;
import com.zallato.gallery.util.AppLogger;
import com.zallato.gallery.util.QutuUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class QutuXmlWriter {
	
	/**
	 * 生成qutu.xml
	 */
	public void writeQutuXml(Qutu qutu, File qutuXml) {	
		try {
			DocumentBuilder db;
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();

			Document document = db.newDocument();

			Element root = document.createElement("root");
			document.appendChild(root);


			Element galeriesElement = document.createElement("galeries");
			// One galerie element per frame, in the order of describe.frames, with its id set to
			// the frame index; each photo child takes its Galerie id, and no path is written yet,
			// since the update methods fill it in later.
			for (Frame frame :  qutu.describe.frames) {
				Element galerieElement = document.createElement("galerie");
				galerieElement.setAttribute("id", String.valueOf(frame.index));
				for (Galerie galerie : frame.galerie) {
					Element photoElement = document.createElement("photo");
					photoElement.setAttribute("id", String.valueOf(galerie.id));
					galerieElement.appendChild(photoElement);
				}
				galeriesElement.appendChild(galerieElement);
			}
			root.appendChild(galeriesElement);
			
			Element swfElement = document.createElement("swf");
			// The swf path is the shape.zallato file inside the template folder named by the shape
			// digest.
			swfElement.setAttribute("path", new File(QutuUtil.templateFile(qutu.shape.digest), "shape.zallato").toString());
			root.appendChild(swfElement);
			
			writeDocument(document, qutuXml);
		} catch (ParserConfigurationException e1) {
			System.out.println(e1.getMessage());
		}
	}
	
	/**
	 * Serializes the DOM into xmlFile, replacing its previous content because FileOutputStream
	 * truncates it; the success message prints only when the transform completes.
	 */
	private void writeDocument(Document document, File xmlFile) {
		TransformerFactory tf = TransformerFactory.newInstance();
		Transformer transformer;
		try {
			transformer = tf.newTransformer();
			DOMSource source = new DOMSource(document);
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");// 设置文档的编码为utf-8
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");// 设置是否换行
			PrintWriter pw = new PrintWriter(new FileOutputStream(xmlFile));
			try {
				StreamResult result = new StreamResult(pw);
				transformer.transform(source, result);
			} finally {
				// Closing in finally releases the file even when transform throws.
				pw.close();
			}
			System.out.println("生成XML文件成功!");
		} catch (TransformerConfigurationException e) {
			System.out.println(e.getMessage());
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		} catch (FileNotFoundException e) {
			System.out.println(e.getMessage());
		} catch (TransformerException e) {
			System.out.println(e.getMessage());
		}
	}
	
	public void updateFrame(File qutuXml, Frame frame) {
		long start = System.currentTimeMillis();
		try {
			AppLogger.logDebug("QutuXML:", "createOrUpdateFrame:" + frame.index);			
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			// The whole file is parsed and later rewritten, so each call costs a full read and
			// write however few photos change.
			Document document = builder.parse(qutuXml);
			NodeList timelineNodeList = document
					.getElementsByTagName("galerie");
			for (int i = 0; i < timelineNodeList.getLength(); i++) {
				Node timelineNode = timelineNodeList.item(i);
				// Only the first galerie whose id equals the frame index is touched; for example,
				// frame.index 3 matches id="3". Every galerie element must carry an id attribute,
				// or getNamedItem yields null here.
				if (String.valueOf(frame.index).equals(
						timelineNode.getAttributes().getNamedItem("id")
								.getNodeValue())) {
					NodeList photoList = timelineNode.getChildNodes();
					int photoListCount = photoList.getLength();
					for (int j = 0; j < photoListCount; j++) {
						Node photoNode = photoList.item(j);
						// The indented output leaves whitespace text nodes between photos, so only
						// element children are treated as photo slots.
						if (photoNode instanceof Element) {
							String photoId = photoNode.getAttributes()
									.getNamedItem("id").getNodeValue();
							for (Galerie g : frame.galerie) {
								if (String.valueOf(g.id).equals(photoId)) {
									// A null image clears the path to "", while an image with no
									// user file on disk leaves the existing path untouched.
									if (g.image == null) {
										((Element) photoNode).setAttribute(
												"path", "");
										AppLogger.logDebug("QutuXML:", "index:" + frame.index +":photoId:" + photoId + ":path:");
									} else {
										if (QutuUtil.hasUserFile(g.image.digest)) {
											String fileName = QutuUtil.userFile(g.image.digest).toString();														
											((Element) photoNode)
													.setAttribute("path",
															fileName);
											AppLogger.logDebug("QutuXML:", "index:" + frame.index +":photoId:" + photoId + ":path:" + fileName);
										}
									}
									break;
								}
							}
						}
					}
					break;
				}
			}
			
			// The document is written back even when no galerie matched.
			writeDocument(document, qutuXml);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// This line comes after the catches, so the duration is logged whether or not parsing
		// succeeded.
		AppLogger.logDebug("QutuXML:", "createOrUpdateFrame:duration:" + (System.currentTimeMillis() - start) + "ms");
	}
	
	public void updateFrames(File qutuXml, Describe describe, String shapeDigest) {
		long start = System.currentTimeMillis();
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			Document document = builder.parse(qutuXml);
			NodeList timelineNodeList = document
					.getElementsByTagName("galerie");
			
			for (Frame frame : describe.frames) {
				for (int i = 0; i < timelineNodeList.getLength(); i++) {
					Node timelineNode = timelineNodeList.item(i);
					if (String.valueOf(frame.index).equals(
							timelineNode.getAttributes().getNamedItem("id")
									.getNodeValue())) {
						NodeList photoList = timelineNode.getChildNodes();
						int photoListCount = photoList.getLength();
						for (int j = 0; j < photoListCount; j++) {
							Node photoNode = photoList.item(j);
							if (photoNode instanceof Element) {
								String photoId = photoNode.getAttributes()
										.getNamedItem("id").getNodeValue();
								PhotoMetadata repeatPhoto = null;
								// repeatPhoto is the image of the last Galerie in the frame that
								// has one, found by scanning from the end; for example, images [A,
								// null, B] give B.
								for (int ri = frame.galerie.size() - 1; ri >= 0; ri--) {
									Galerie tg = frame.galerie.get(ri);
									if (tg.image != null) {
										repeatPhoto = tg.image;
										AppLogger.logDebug("QutuXML:", "repeatPhoto:" + tg.id);
										break;
									}
								}								
								for (Galerie g : frame.galerie) {
									if (String.valueOf(g.id).equals(photoId)) {
										if (g.image == null) {
											// Empty slots at or after endFrameIndex are cleared,
											// and those before it take repeatPhoto's file. For
											// example, with endFrameIndex 5 and images [A, null,
											// B], the second slot gets B's path in frame 2 and
											// becomes "" in frames 5 or 7. With no repeatPhoto, or
											// no user file for it, the path stays as it was.
											if (describe.endFrameIndex == frame.index) {
												((Element) photoNode).setAttribute(
														"path", "");
											} else if (frame.index > describe.endFrameIndex) {
												((Element) photoNode).setAttribute(
														"path", "");
											} else if (frame.index < describe.endFrameIndex) {
												if (repeatPhoto != null) {
													if (QutuUtil.hasUserFile(repeatPhoto.digest)) {
														String fileName = QutuUtil.userFile(repeatPhoto.digest).toString();														
														((Element) photoNode)
																.setAttribute("path",
																		fileName);
													}
												}
											}
										} else {
											if (QutuUtil.hasUserFile(g.image.digest)) {
												String fileName = QutuUtil.userFile(g.image.digest).toString();
												((Element) photoNode)
														.setAttribute("path",
																fileName);
											}
										}
										break;
									}
								}
							}
						}
						break;
					}
				}				
			}

			// Requires a root element in the parsed file; item(0) is null otherwise.
			Element rootElement = (Element) document
					.getElementsByTagName("root").item(0);
			
			// qutime is looked up at any depth below root; the first one found is updated,
			// otherwise one is appended, so repeated calls do not add duplicates.
			NodeList nodes = rootElement.getElementsByTagName("qutime");
			if (nodes.getLength() == 0) {
				Element qutimeElement = document.createElement("qutime");
				qutimeElement.setAttribute("endframe", String.valueOf(describe.endF));
				rootElement.appendChild(qutimeElement);
			} else {
				Node timeNode = nodes.item(0);
				if (timeNode instanceof Element) {
					((Element) timeNode).setAttribute("endframe", String.valueOf(describe.endF));
				}
			}
			
			NodeList swfList = document.getElementsByTagName("swf");
			// Only the first swf element is pointed at shape.zallato inside shapeDigest's template
			// folder.
			for (int i = 0; i < swfList.getLength(); i++) {
				Node swfNode = swfList.item(i);
				if (swfNode instanceof Element) {
					((Element) swfNode).setAttribute(
							"path", new File(QutuUtil.templateFile(shapeDigest), "shape.zallato").toString());
					break;
				}
			}
			
			writeDocument(document, qutuXml);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		AppLogger.logDebug("QutuXML:", "createOrUpdateFrames:duration:" + (System.currentTimeMillis() - start) + "ms");
	}

	/*
	 * 把模板解压
	 */
	public void extractTemplate(String shape) {
		AppLogger.logDebug("QutuXML:", "extractTemplate:" + shape);
		// For example, shape "abc" unpacks templateFile("abc.zip") into templateFile("abc").
		File shapeZipFile = QutuUtil.templateFile(shape + ".zip");
		File shapeFile = QutuUtil.templateFile(shape);
		boolean shouldExtract = true;
		// An existing directory counts as already extracted and its contents are not checked,
		// while a plain file at that path does not stop extraction.
		if (shapeFile.exists() && shapeFile.isDirectory()) {
			shouldExtract = false;
		}
		if (shouldExtract) {
			// With no zip present, nothing is unpacked and nothing is reported.
			if (shapeZipFile.exists() && shapeZipFile.isFile()) {
				AppLogger.logDebug("QutuXML:", "doing extractTemplate to:" + shapeFile);
				org.zeroturnaround.zip.ZipUtil.unpack(shapeZipFile, shapeFile);
			}			
		}
	}

}
