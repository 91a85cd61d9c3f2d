// Part of the stand-in for the previewlibrary picture-preview library.
package com.previewlibrary.enitity;

public interface IThumbViewInfo {
    String getUrl();
}
