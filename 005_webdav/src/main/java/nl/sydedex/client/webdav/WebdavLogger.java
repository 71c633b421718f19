package nl.sydedex.client.webdav;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The WebdavLogger gives the classes of this package easy access to a logger.
 *
 */
public class WebdavLogger {

  //~ Static fields/initializers ---------------------------------------------

  /**
   * The log object is named after the package it serves.
   */
  public static Logger log = LoggerFactory.getLogger("nl.sydedex.client.webdav");
}
