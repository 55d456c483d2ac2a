#!/usr/bin/env python3
"""Moves the app's anims to resource type 1 in an apk made by Debian's aapt.

R.java gives the anims type 1 (0x7f01....), but aapt v1 insists that type 1 is attr.
public.xml therefore pins the anims to type 2 with the entry numbers of R.java, and this
swaps types 1 and 2 (their chunk ids and their names) in the apk's resources.arsc.
Usage: move_anims_to_type1.py APK
"""
import struct
import sys
import zipfile


def swap_types_1_and_2(arsc):
    data = bytearray(arsc)
    pos = struct.unpack_from('<H', data, 2)[0]
    while pos < len(data):
        chunk_type, header_size, size = struct.unpack_from('<HHI', data, pos)
        if chunk_type == 0x0200:  # the package: its type name pool, then its type chunks
            names = pos + struct.unpack_from('<I', data, pos + 268)[0]
            names_start = names + struct.unpack_from('<I', data, names + 20)[0]
            first, second = struct.unpack_from('<II', data, names + struct.unpack_from('<H', data, names + 2)[0])
            length = second - first
            a, b = names_start + first, names_start + second
            data[a:a + length], data[b:b + length] = data[b:b + length], data[a:a + length]
            chunk = pos + header_size
            while chunk < pos + size:
                inner_type, _, inner_size = struct.unpack_from('<HHI', data, chunk)
                if inner_type in (0x0201, 0x0202) and data[chunk + 8] in (1, 2):
                    data[chunk + 8] = 3 - data[chunk + 8]
                chunk += inner_size
        pos += size
    return bytes(data)


apk = sys.argv[1]
with zipfile.ZipFile(apk) as source:
    entries = [(info, source.read(info)) for info in source.infolist()]
with zipfile.ZipFile(apk, 'w') as target:
    for info, content in entries:
        if info.filename == 'resources.arsc':
            content = swap_types_1_and_2(content)
        target.writestr(info, content)
