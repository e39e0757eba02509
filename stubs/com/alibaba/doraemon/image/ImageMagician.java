// Plain stand-in for the outside Doraemon audio component.
package com.alibaba.doraemon.image;

public class ImageMagician {
}
