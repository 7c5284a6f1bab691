package vn.alleren.ioffice.executive;

import vn.alleren.ioffice.models.EntryModel;

/**
 * A message type tag: an id/name reference.
 */
public class ExecutiveType extends EntryModel {
}
