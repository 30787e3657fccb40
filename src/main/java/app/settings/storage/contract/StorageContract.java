package app.settings.storage.contract;

@java.lang.SuppressWarnings("unused")
public interface StorageContract {
}
