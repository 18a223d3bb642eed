#!/usr/bin/env python3
"""Moves the array type from 0x0c, where res/values/public.xml pins it, to type 1, where R.java
has it: Debian's aapt keeps type 1 for attr, which is empty here. Swaps the two type ids in
their type-spec and type chunks and the two offsets in the package's type-string index.
Usage: move-array-type.py PACKAGE.ap_"""
import shutil, struct, sys, zipfile

ARRAY, ATTR = 0x0c, 0x01


def swap_types(arsc):
    d = bytearray(arsc)
    offset = struct.unpack_from("<H", d, 2)[0]
    while offset < len(d):
        chunk_type, header_size, size = struct.unpack_from("<HHI", d, offset)
        if chunk_type == 0x0200:  # the package
            type_strings = offset + struct.unpack_from("<I", d, offset + 268)[0]
            index = type_strings + struct.unpack_from("<H", d, type_strings + 2)[0]
            a, b = index + 4 * (ATTR - 1), index + 4 * (ARRAY - 1)
            d[a:a + 4], d[b:b + 4] = d[b:b + 4], d[a:a + 4]
            sub = offset + header_size
            while sub < offset + size:
                sub_type, _, sub_size = struct.unpack_from("<HHI", d, sub)
                if sub_type in (0x0201, 0x0202) and d[sub + 8] in (ATTR, ARRAY):
                    d[sub + 8] = ATTR if d[sub + 8] == ARRAY else ARRAY
                sub += sub_size
        offset += size
    return bytes(d)


path = sys.argv[1]
with zipfile.ZipFile(path) as src, zipfile.ZipFile(path + ".tmp", "w") as out:
    for info in src.infolist():
        data = src.read(info)
        out.writestr(info, swap_types(data) if info.filename == "resources.arsc" else data)
shutil.move(path + ".tmp", path)
