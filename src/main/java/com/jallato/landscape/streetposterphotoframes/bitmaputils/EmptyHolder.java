package com.jallato.landscape.streetposterphotoframes.bitmaputils;

/** @package */
class EmptyHolder {

}
