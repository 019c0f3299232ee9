package sdk.ble.command.result;

/** The dial ids, as both command interfaces read them. */
public class DialIdList extends sdk.ble.core.model.DialIdList {
}
