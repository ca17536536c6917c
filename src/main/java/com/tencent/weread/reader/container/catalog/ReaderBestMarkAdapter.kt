package com.tencent.weread.reader.container.catalog

class ReaderBestMarkAdapter
