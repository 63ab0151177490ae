#!/usr/bin/env python3
"""Points an unpacked AAR built on the old support library at AndroidX, as Android's build does
with Jetifier: rewrites the class names in its classes.jar (the constant pools' UTF-8 entries) and
in its res/ XML. Usage: jetify.py AAR_DIR..."""
import io, os, re, struct, sys, zipfile

MAP = [  # old support name -> AndroidX name, for the classes these AARs use
    ('android/support/annotation/', 'androidx/annotation/'),
    ('android/support/media/ExifInterface', 'androidx/exifinterface/media/ExifInterface'),
    ('android/support/v4/content/res/ResourcesCompat', 'androidx/core/content/res/ResourcesCompat'),
    ('android/support/v4/content/ContextCompat', 'androidx/core/content/ContextCompat'),
    ('android/support/v4/graphics/drawable/DrawableCompat', 'androidx/core/graphics/drawable/DrawableCompat'),
    ('android/support/v4/graphics/ColorUtils', 'androidx/core/graphics/ColorUtils'),
    ('android/support/v4/util/SimpleArrayMap', 'androidx/collection/SimpleArrayMap'),
    ('android/support/v4/view/animation/PathInterpolatorCompat', 'androidx/core/view/animation/PathInterpolatorCompat'),
    ('android/support/v4/view/ViewCompat', 'androidx/core/view/ViewCompat'),
    ('android/support/v7/widget/AppCompat', 'androidx/appcompat/widget/AppCompat'),
    ('android/support/v7/widget/TintTypedArray', 'androidx/appcompat/widget/TintTypedArray'),
    ('android/support/v7/widget/GridLayoutManager', 'androidx/recyclerview/widget/GridLayoutManager'),
    ('android/support/v7/widget/LinearLayoutManager', 'androidx/recyclerview/widget/LinearLayoutManager'),
    ('android/support/v7/widget/RecyclerView', 'androidx/recyclerview/widget/RecyclerView'),
]
SIZES = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}


def rename(data, sep):
    for old, new in MAP:
        data = data.replace(old.replace('/', sep).encode(), new.replace('/', sep).encode())
    return data


def jetify_class(data):
    out = io.BytesIO()
    out.write(data[:10])
    count = struct.unpack('>H', data[8:10])[0]
    pos, i = 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = rename(data[pos + 3:pos + 3 + length], '/')
            out.write(bytes([1]) + struct.pack('>H', len(text)) + text)
            pos += 3 + length
        else:
            out.write(data[pos:pos + 1 + SIZES[tag]])
            pos += 1 + SIZES[tag]
        i += 2 if tag in (5, 6) else 1
    out.write(data[pos:])
    return out.getvalue()


for aar in sys.argv[1:]:
    jar = os.path.join(aar, 'classes.jar')
    with zipfile.ZipFile(jar) as src:
        entries = [(info, src.read(info)) for info in src.infolist()]
    with zipfile.ZipFile(jar, 'w', zipfile.ZIP_DEFLATED) as dst:
        for info, data in entries:
            dst.writestr(info, jetify_class(data) if info.filename.endswith('.class') else data)
    for root, _, files in os.walk(os.path.join(aar, 'res')):
        for name in files:
            if name.endswith('.xml'):
                path = os.path.join(root, name)
                with open(path, 'rb') as f:
                    data = f.read()
                fixed = rename(data, '.')
                if fixed != data:
                    with open(path, 'wb') as f:
                        f.write(fixed)
